/*
 * Converts entity objects to and from SQLite rows by reflection. columns picks the stored fields,
 * and createTable, query, toValues and fromValues all work from that same field list, so the table
 * schema, the query projection and the value mapping agree by field name. query turns cursor rows
 * into ContentValues, and fromValues and toValues convert between ContentValues and entities. The
 * only state held is the fixed set of column types.
 */
package app.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.db.query.QueryParam
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Maps entity classes onto tables: one table per class, named after it, one column per stored
 * field (String as TEXT, Int and Long as INTEGER).
 */
object DbQueryHelper {

    /**
     * The simple name carries no package, so a class's table is found by that name alone.
     */
    fun tableName(entity: Class<*>): String = entity.simpleName

    /**
     * Fields of any other type, such as a Boolean or a nested object, are not stored. isAccessible
     * is set so that later get and set calls work on private fields.
     */
    fun columns(entity: Class<*>): List<Field> = entity.declaredFields.filter {
        !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic &&
                it.type in COLUMN_TYPES
    }.onEach { it.isAccessible = true }

    fun createTable(db: SQLiteDatabase, entity: Class<*>) {
        val columns = columns(entity).joinToString(", ") {
            // For example, fields host: String and port: Int give the columns "host TEXT, port
            // INTEGER".
            it.name + if (it.type == String::class.java) " TEXT" else " INTEGER"
        }
        // IF NOT EXISTS makes the call do nothing when the table already exists, so later column
        // changes only show up after the table is dropped and made again.
        db.execSQL("CREATE TABLE IF NOT EXISTS ${tableName(entity)} ($columns)")
    }

    /** Reads the rows that match [param] from [table], each as its column values. */
    fun query(table: String, entity: Class<*>, db: SQLiteDatabase, param: QueryParam): List<ContentValues>? {
        val fields = columns(entity)
        // The projection follows fields, so cursor column i is fields[i]. No ORDER BY is given, so
        // the row order is SQLite's.
        db.query(table, fields.map { it.name }.toTypedArray(), param.selection, param.selectionArgs,
            null, null, null).use { cursor ->
            val rows = ArrayList<ContentValues>(cursor.count)
            while (cursor.moveToNext()) {
                val values = ContentValues()
                fields.forEachIndexed { i, field ->
                    when {
                        // NULL is checked first so that a missing value stays null instead of
                        // being read as 0 or an empty string.
                        cursor.isNull(i) -> values.putNull(field.name)
                        field.type == String::class.java -> values.put(field.name, cursor.getString(i))
                        // Only Int and Long remain after String, so the else branch reads a Long.
                        field.type == Int::class.javaPrimitiveType || field.type == Int::class.javaObjectType ->
                            values.put(field.name, cursor.getInt(i))
                        else -> values.put(field.name, cursor.getLong(i))
                    }
                }
                rows.add(values)
            }
            // An empty table gives an empty list; this path never returns null.
            return rows
        }
    }

    fun toValues(entity: Any): ContentValues {
        val values = ContentValues()
        columns(entity.javaClass).forEach { field ->
            when (val value = field.get(entity)) {
                null -> values.putNull(field.name)
                is String -> values.put(field.name, value)
                is Int -> values.put(field.name, value)
                else -> values.put(field.name, value as Long)
            }
        }
        return values
    }

    /** Builds an entity through its no-argument constructor and sets its fields from [values]. */
    fun <T> fromValues(values: ContentValues, entity: Class<T>): T {
        // Needs a no-argument constructor, which may be private. Without one,
        // getDeclaredConstructor throws NoSuchMethodException.
        val result = entity.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // Keys that are missing or null are skipped, so the field keeps the value the constructor
        // gave it. This also avoids setting null on a primitive field.
        columns(entity).forEach { field -> values.get(field.name)?.let { field.set(result, it) } }
        return result
    }

    /**
     * Both the primitive and the boxed class are listed so that int and Integer fields both count
     * as columns.
     */
    private val COLUMN_TYPES = setOf(
        String::class.java, Int::class.javaPrimitiveType, Int::class.javaObjectType,
        Long::class.javaPrimitiveType, Long::class.javaObjectType
    )
}
