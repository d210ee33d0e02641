package app.httpdns.core

import android.content.Context
import app.db.DbConfig
import app.db.EntityDatabase
import app.db.query.QueryParam
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import com.netlib.core.Logger

/** The HTTP-DNS database: server hosts and the domain white list. */
class DnsDao(private val context: Context, val logger: Logger?) {

    private val database by lazy {
        EntityDatabase(context, DbConfig(DB_NAME, 1, ServerHostInfo::class.java, DomainWhiteEntity::class.java))
    }

    fun database(): EntityDatabase = database

    /** Replaces the stored white list with [list]. */
    fun save(list: List<DomainWhiteEntity>) {
        try {
            database.runInTransaction {
                it.delete(QueryParam(), DomainWhiteEntity::class.java)
                it.insert(list, DomainWhiteEntity::class.java)
                true
            }
        } catch (e: Exception) {
            logger?.error(TAG, "updateWhiteList sqlite error", e)
        }
    }

    /** The stored white list; empty when there is none or it can't be read. */
    fun get(): List<DomainWhiteEntity> = try {
        database.query(QueryParam(), DomainWhiteEntity::class.java) ?: emptyList()
    } catch (e: Exception) {
        logger?.error(TAG, "queryWhiteList sqlite error", e)
        emptyList()
    }

    companion object {
        const val DB_NAME = "net_httpdns.db"
        private const val TAG = "HttpDnsDao"
    }
}
