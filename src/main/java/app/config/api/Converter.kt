package app.config.api

import app.config.data.DataSource
import app.config.data.EntityAdapter
import app.config.observable.Observable
import app.util.actualType
import app.util.rawClass
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Shapes what a config service method returns from its DataSource. responseType is the entity
 * class that each row is converted to.
 */
interface Converter<T, R> {

    fun adapter(dataSource: DataSource<T>): R

    fun responseType(): Type

    abstract class Factory {
        /**
         * The adapter for a method's return type: Observable<X> is the wrapped form of X, and X is
         * a List<E> of entities or one entity.
         */
        open fun get(returnType: Type): Converter<*, *> {
            val wrapped = returnType is ParameterizedType && returnType.rawType == Observable::class.java
            val type = if (wrapped) (returnType as ParameterizedType).actualType() else returnType
            return EntityAdapter<Any?, Any?>(returnType, type.rawClass(), wrapped)
        }
    }
}
