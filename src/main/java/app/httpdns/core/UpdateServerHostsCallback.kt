package app.httpdns.core

import app.db.EntityDatabase
import app.db.query.QueryParam
import com.heytap.httpdns.serverHost.ServerHostInfo

/** Replaces, in one transaction, the stored server hosts of a preset host under a hosts config. */
class UpdateServerHostsCallback(
    private val presetHost: String,
    private val list: List<ServerHostInfo>,
    private val hostsConfig: String?
) : (EntityDatabase) -> Boolean {

    override fun invoke(db: EntityDatabase): Boolean {
        db.delete(QueryParam("presetHost = ? AND hostsConfig = ?", arrayOf(presetHost, hostsConfig ?: "")),
            ServerHostInfo::class.java)
        db.insert(list, ServerHostInfo::class.java)
        return true
    }
}
