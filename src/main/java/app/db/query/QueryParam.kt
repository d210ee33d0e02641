package app.db.query

/** A where clause with ? placeholders and its arguments; no clause reads every row. */
class QueryParam(val selection: String? = null, val selectionArgs: Array<String>? = null)
