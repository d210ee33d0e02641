package app.db

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import app.db.query.QueryParam

object DbQueryHelper {

    /** The rows of table that match param, each with the columns of the entity class. */
    fun query(table: TableInfo, clazz: Class<*>, db: SQLiteDatabase, param: QueryParam): List<ContentValues> {
        val columns = TableInfo.of(clazz).columns.keys.toTypedArray()
        return db.query(table.name, columns, param.selection, param.selectionArgs, null, null, null).use { cursor ->
            val rows = ArrayList<ContentValues>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(ContentValues().also { DatabaseUtils.cursorRowToContentValues(cursor, it) })
            }
            rows
        }
    }
}
