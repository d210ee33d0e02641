package app.db.query

/**
 * The WHERE part of a query on one entity table: a selection with ? placeholders and its values.
 * With no selection every row of the table is read.
 */
class QueryParam(
    val selection: String? = null,
    val selectionArgs: Array<String>? = null
)
