/*
 * Adapts a DataSource query to a declared return type: adapter hands itself to query as the
 * list-to-result function, and responseType tells which entity class the source should produce,
 * unwrapping one or two generic levels for List types.
 */
package app.config.data

import app.config.api.Converter
import app.util.actualType
import app.util.rawClass
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class EntityAdapter<T, R>(
        private val javaType: Type,
        private val entityType: Type,
        private val wrapInList: Boolean
) : Converter<T, R>, (List<T>?) -> Any? {

    override fun adapter(dataSource: DataSource<T>): R {
        return dataSource.query(wrapInList, entityType, this) as R
    }

    // List results resolve to the element type taken from the declared generic type.
    override fun responseType(): Type {
        return if (entityType == List::class.java) {
            var type = (javaType as ParameterizedType).actualType()
            if (wrapInList) {
                type = (type as ParameterizedType).actualType()
            }
            type.rawClass()
        } else {
            entityType
        }
    }

    /**
     * For a List entity type, the whole list passes through; otherwise the first element is
     * returned, or null for a null or empty list.
     */
    override fun invoke(list: List<T>?): Any? {
        if (entityType == List::class.java) {
            return list
        }
        if (list == null) {
            return null
        }
        return if (list.isEmpty()) {
            null
        } else list[0]
    }

    companion object {
        val ADAPTER_FACTORY = object : Converter.Factory() {
        }
    }

}
