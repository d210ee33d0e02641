package app.httpdns.common.model

/** A value read from a cache and whether it had expired. */
class ResultHolder<T> {
    var data: T? = null
    var expired: Boolean = false

    override fun toString(): String = "ResultHolder(expired=$expired, data=$data)"
}
