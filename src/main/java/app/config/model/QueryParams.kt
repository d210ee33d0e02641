package app.config.model

import java.lang.reflect.Type

/**
 * One query of a config: paramMap holds the exact matches, extraMap the LIKE matches, each keyed by
 * an entity field name (by column once converted). result is the answer when the store finds none.
 */
class QueryParams(val entityType: Type) {
    val paramMap: MutableMap<String, String> = LinkedHashMap()
    val extraMap: MutableMap<String, String> = LinkedHashMap()
    var result: Any? = null
}
