/*
 * Serves CoreEntity rows from an SQLite file whose name is the last segment of the config entry's
 * file path. The mutable dbName and database are shared between onConfigUpdate, which can swap or
 * close the database, and queryEntities, which opens it lazily; both guard creation with a lock on
 * this. A query turns QueryParams into a selection over dataN columns, runs it through
 * DbQueryHelper and copies each returned ContentValues into a CoreEntity. A database is opened
 * only while dbEnabled is set and the file exists in the app's database directory; otherwise
 * queries return an empty list.
 */
package app.config.data

import android.content.ContentValues
import android.content.Context
import app.config.core.EntityProvider
import app.config.model.ConfigEntry
import app.config.model.QueryParams
import app.config.util.TaskScheduler
import app.db.DbConfig
import app.db.DbQueryHelper
import app.db.EntityDatabase
import app.db.query.QueryParam
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.io.File

class EntityStore(private val appContext: Context, private val configTrace: ConfigEntry) : EntityProvider<CoreEntity> {

    /**
     * The file name only, not the full path, because getDatabasePath resolves it inside the app's
     * database directory.
     */
    private var dbName: String

    /**
     * Stays null until a database file with dbName exists; queryEntities retries opening it on
     * each call while it is null.
     */
    private var database: EntityDatabase? = null

    init {
        dbName = getFileName(configTrace.filePath)
        // A missing file here is not an error: opening is put off until a later query or update
        // finds it.
        if (configTrace.dbEnabled && dbName.isNotEmpty()){
            val dbFile = appContext.getDatabasePath(dbName)
            if (dbFile != null && dbFile.exists()) {
                database = EntityDatabase(appContext, DbConfig(dbName, 1, CoreEntity::class.java))
            }
        }
    }

    /**
     * A non-empty path naming a different existing file makes that file the active database, and
     * status is then ignored. Otherwise status -1 closes and drops the current database. In both
     * cases the entry's status and path are then recorded.
     */
    override fun onConfigUpdate(configId: String, status: Int, path: String) {
        val newDbName = getFileName(path)
        run update@{
            if (newDbName.isNotEmpty() && newDbName != dbName){
                val dbFile = appContext.getDatabasePath(newDbName)
                if (dbFile != null && dbFile.exists()) {
                    dbName = newDbName
                    synchronized(this) {
                        // The old helper is closed before the replacement is created, so no
                        // connection stays open on the previous file.
                        database?.openHelper?.close()
                        database = EntityDatabase(appContext, DbConfig(newDbName, 1, CoreEntity::class.java))
                    }
                    return@update
                }
            }
            // status -1: close the database and report the file through the callback
            if (status == -1){
                database?.openHelper?.close()
                database = null
                // The notification runs asynchronously on the worker after the database reference
                // has been cleared, with code 1 and a File built from the full path.
                TaskScheduler.worker.execute {
                    configTrace.callback.notifyUpdate(configId, 1, File(path))
                }
            }
        }
        // Runs after either branch, so later calls read the latest status and path from the shared
        // entry.
        if (configTrace.status != status || configTrace.filePath != path){
            configTrace.status = status
            configTrace.filePath = path
        }
    }

    fun queryEntities(queryParams: QueryParams): List<CoreEntity> {
        // When disabled, any open helper is closed but the reference is kept, and the caller gets
        // an empty list.
        if (!configTrace.dbEnabled){
            database?.openHelper?.close()
            return emptyList()
        }
        // Double-checked opening: the second null test inside the lock stops two threads from both
        // creating a database for the same file.
        if (database == null && dbName.isNotEmpty()) {
            val dbFile = appContext.getDatabasePath(dbName)
            if (dbFile.exists()) {
                synchronized(this) {
                    if (database == null) {
                        database = EntityDatabase(appContext, DbConfig(dbName, 1, CoreEntity::class.java))
                    }
                }
            }
        }
        val builderFromParams: QueryParam
        val exactParams = queryParams.paramMap
        // Exact matches win: extraMap is read only when paramMap is null or empty, and with
        // neither an unfiltered QueryParam is used.
        builderFromParams = if (!exactParams.isNullOrEmpty()) {
            buildQueryParam("=", exactParams)
        } else {
            val likeParams = queryParams.extraMap
            if (!likeParams.isNullOrEmpty()) {
                buildQueryParam("LIKE", likeParams)
            } else {
                QueryParam()
            }
        }
        var queryList : List<ContentValues>? = null
        // With no database open, nothing is queried and the method falls through to the empty
        // result.
        database?.apply {
            checkInit()
            try {
                val readableDb = openHelper.readableDatabase
                val table = tableInfo
                queryList = DbQueryHelper.query(table, CoreEntity::class.java, readableDb, builderFromParams)
            } catch (ex: Exception) {
                // a failed query yields an empty result
            }
        }
        val queryResult = queryList
        if (queryResult == null || queryResult.isNullOrEmpty()) {
            return emptyList()
        }
        queryResult.let { list ->
            val result = ArrayList<CoreEntity>(list.size)
            // Each row becomes a CoreEntity with id 0 and data1 to data20 as strings; a column
            // absent from the row reads as null.
            list.forEach { contentValues ->
                result.add(CoreEntity(
                    0L,
                    data1 = contentValues.getAsString("data1"),
                    data2 = contentValues.getAsString("data2"),
                    data3 = contentValues.getAsString("data3"),
                    data4 = contentValues.getAsString("data4"),
                    data5 = contentValues.getAsString("data5"),
                    data6 = contentValues.getAsString("data6"),
                    data7 = contentValues.getAsString("data7"),
                    data8 = contentValues.getAsString("data8"),
                    data9 = contentValues.getAsString("data9"),
                    data10 = contentValues.getAsString("data10"),
                    data11 = contentValues.getAsString("data11"),
                    data12 = contentValues.getAsString("data12"),
                    data13 = contentValues.getAsString("data13"),
                    data14 = contentValues.getAsString("data14"),
                    data15 = contentValues.getAsString("data15"),
                    data16 = contentValues.getAsString("data16"),
                    data17 = contentValues.getAsString("data17"),
                    data18 = contentValues.getAsString("data18"),
                    data19 = contentValues.getAsString("data19"),
                    data20 = contentValues.getAsString("data20")
                ))
            }
            return result
        }
    }

    /**
     * Turns a map key into its column name, for example "3" into "data3".
     */
    private object DataColumnMapper : Function1<String, String> {
        override fun invoke(key: String): String = "data$key"
    }

    companion object {
        // builds "dataX op ? and dataY op ?" over the map keys, with the values as arguments
        private fun buildQueryParam(operator: String, entries: Map<String, String>): QueryParam {
            // Example: keys "1" and "3" with "=" give "data1 = ? and data3 = ?", and the map's
            // values become the arguments in the same order.
            val whereClause = entries.keys.asSequence()
                .joinToString(
                    separator = " $operator ? and ",
                    postfix = " $operator ?",
                    transform = DataColumnMapper
                )
            // LIKE arguments are wrapped for substring matching, so "ab" is bound as "%ab%".
            return if (operator == "LIKE") {
                val argsSequence = entries.values.asSequence().map { "%$it%" }
                QueryParam(selection = whereClause, selectionArgs = argsSequence.toList().toTypedArray())
            } else {
                QueryParam(selection = whereClause, selectionArgs = entries.values.toTypedArray())
            }
        }

        /**
         * An empty path gives "", which the callers treat as no database; "/x/y/cfg.db" gives
         * "cfg.db".
         */
        private fun getFileName(filePath: String): String{
            if (filePath.isEmpty()) {
                return ""
            }
            val file = File(filePath)
            return file.name
        }
    }
}
