package app.config.data

import java.lang.reflect.Type

/** Runs a service method's query; adapter shapes the entities found (null when none). */
interface DataSource<T> {

    fun <R> query(wrapInList: Boolean, entityType: Type, adapter: (List<T>?) -> R): R
}
