package app.config.model

import java.lang.reflect.Method
import java.lang.reflect.Modifier

/** A service method parameter whose argument must equal the entity field named. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Query(val field: String)

/** A service method parameter whose argument must be part of the entity field named (LIKE). */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Like(val field: String)

/** Binds one argument of a service method call into the query. */
fun interface ParamBinder {
    fun bind(queryParams: QueryParams, value: Any?)
}

/**
 * A config service method: the config it reads and a binder for each parameter. @Query and @Like
 * parameters bind to their field; any other argument is entity-shaped, and each of its non-null
 * fields must match exactly.
 */
class MethodParams(val configId: String, method: Method) {

    val paramBinders: Array<ParamBinder?>? = method.parameterAnnotations.map { annotations ->
        val query = annotations.filterIsInstance<Query>().firstOrNull()
        val like = annotations.filterIsInstance<Like>().firstOrNull()
        when {
            query != null -> ParamBinder { params, value -> value?.let { params.paramMap[query.field] = it.toString() } }
            like != null -> ParamBinder { params, value -> value?.let { params.extraMap[like.field] = it.toString() } }
            else -> ParamBinder { params, value -> bindFields(params, value) }
        }
    }.toTypedArray<ParamBinder?>()

    private fun bindFields(params: QueryParams, value: Any?) {
        value?.javaClass?.declaredFields?.filter { !Modifier.isStatic(it.modifiers) }?.forEach { field ->
            field.isAccessible = true
            field.get(value)?.let { params.paramMap[field.name] = it.toString() }
        }
    }
}
