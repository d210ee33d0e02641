package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.query.QueryParam

/** A small SQLite store of the entity classes its [DbConfig] names, one table each. */
class EntityDatabase(context: Context, private val config: DbConfig) {

    val openHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, config.name, null, config.version) {
        override fun onCreate(db: SQLiteDatabase) {
            config.entities.forEach { DbQueryHelper.createTable(db, it) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            config.entities.forEach { db.execSQL("DROP TABLE IF EXISTS ${DbQueryHelper.tableName(it)}") }
            onCreate(db)
        }
    }

    /** The table of the first entity class, the one a single-entity store reads. */
    val tableInfo: String
        get() = DbQueryHelper.tableName(config.entities[0])

    /** Opens the database once, which makes its tables. */
    fun checkInit() {
        openHelper.writableDatabase
    }

    fun <T> query(param: QueryParam, entity: Class<T>): List<T>? =
        DbQueryHelper.query(DbQueryHelper.tableName(entity), entity, openHelper.readableDatabase, param)
            ?.map { DbQueryHelper.fromValues(it, entity) }

    fun insert(entities: List<Any>, entity: Class<*>) {
        val db = openHelper.writableDatabase
        entities.forEach { db.insertOrThrow(DbQueryHelper.tableName(entity), null, DbQueryHelper.toValues(it)) }
    }

    fun delete(param: QueryParam, entity: Class<*>): Int =
        openHelper.writableDatabase.delete(DbQueryHelper.tableName(entity), param.selection, param.selectionArgs)

    /** Runs [block] in one transaction, kept only when it returns true. */
    fun runInTransaction(block: (EntityDatabase) -> Boolean) {
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {
            if (block(this)) db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
