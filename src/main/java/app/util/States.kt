package app.util

import app.config.model.ConfigEntry
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** A config entry's errorCode: the code was just downloaded and placed. */
fun Int.isSuccessState(): Boolean = this == ConfigEntry.LOADED

/** A placed file of the code is there to read: just placed, or found from an earlier run. */
fun Int.isExistState(): Boolean = this == ConfigEntry.LOADED || this == ConfigEntry.EXIST

/** The check or download of the code ended without a new file (FAILED and above). */
fun Int.isFailedState(): Boolean = this >= ConfigEntry.FAILED

/** The first type argument: E of List<E>. */
fun ParameterizedType.actualType(): Type = actualTypeArguments[0]

/** The class a list of this type holds: the raw class of a generic type, the bound of a wildcard. */
fun Type.rawClass(): Type = when (this) {
    is ParameterizedType -> rawType
    is WildcardType -> upperBounds[0].rawClass()
    else -> this
}
