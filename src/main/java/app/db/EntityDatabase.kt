package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.lang.reflect.Modifier

/** A table of one entity class: named after the class, a column for each field. */
class TableInfo(val name: String, val columns: Map<String, String>) {

    val createSql: String
        get() = "CREATE TABLE IF NOT EXISTS $name (" +
            columns.entries.joinToString(", ") { (column, type) -> "$column $type" } + ")"

    companion object {
        fun of(clazz: Class<*>): TableInfo = TableInfo(clazz.simpleName,
            clazz.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.associate { field ->
                field.name to when {
                    field.name == "id" -> "INTEGER PRIMARY KEY"
                    field.type == Long::class.javaPrimitiveType || field.type == Int::class.javaPrimitiveType -> "INTEGER"
                    else -> "TEXT NOT NULL DEFAULT ''"
                }
            })
    }
}

/** A small SQLite entity store: one table for each entity class of its DbConfig. */
class EntityDatabase(context: Context, private val dbConfig: DbConfig) {

    val tableInfo: TableInfo = TableInfo.of(dbConfig.entities[0])

    val openHelper: SQLiteOpenHelper = object : SQLiteOpenHelper(context, dbConfig.name, null, dbConfig.version) {
        override fun onCreate(db: SQLiteDatabase) = createTables(db)

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = createTables(db)
    }

    @Volatile
    private var initialized = false

    /** Opens the database once and makes the tables that it lacks. */
    fun checkInit() {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    createTables(openHelper.writableDatabase)
                    initialized = true
                }
            }
        }
    }

    private fun createTables(db: SQLiteDatabase) {
        dbConfig.entities.forEach { db.execSQL(TableInfo.of(it).createSql) }
    }
}
