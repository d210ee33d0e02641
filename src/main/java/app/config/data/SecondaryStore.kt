package app.config.data

import app.config.core.EntityProvider
import app.config.model.ConfigEntry
import app.config.model.QueryParams
import java.io.File

/** Reads a file config (type 2): the placed file itself, or null while there is none. */
class SecondaryStore(configTrace: ConfigEntry) : EntityProvider<File> {

    private var file = File(configTrace.filePath)

    override fun onConfigUpdate(configId: String, status: Int, path: String) {
        file = File(path)
    }

    fun query(queryParams: QueryParams): File? = if (file.isFile) file else null
}
