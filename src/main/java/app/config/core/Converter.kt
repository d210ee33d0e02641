package app.config.core

import app.config.CloudConfig
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.annotation.Annotation
import java.lang.reflect.Type

/** Turns a stored row of a config into the entity a service method returns. */
interface Converter<F, T> {

    fun fromEntity(value: F): Any?

    interface Factory {
        fun <T> create(type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): Converter<CoreEntity, T>
    }
}

/** Turns a query map keyed by entity field names into one keyed by the stored columns. */
interface MapConverter {

    fun toMap(value: Map<String, Any?>): Any?
}
