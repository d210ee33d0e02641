/*
 * Maps a CoreEntity row of string columns to a value of a requested Java type, and maps a property
 * map back into a map keyed by column index. FACTORY hands out a new converter for each requested
 * type. fromEntity parses data1 directly for String and primitive targets. For any other class it
 * builds an instance through its no-argument constructor and fills each field marked with
 * CloudConfig.Column from the data column with the same index. toMap does the reverse for
 * annotated fields, and both methods print any failure and rethrow it wrapped in
 * IllegalArgumentException.
 */
package app.config.data

import app.config.CloudConfig
import app.config.core.Converter
import app.config.core.MapConverter
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.annotation.Annotation
import java.lang.reflect.Type

/**
 * The type parameter decides every branch below: fromEntity switches on it, and both methods cast
 * it to Class when it is not a String or primitive type.
 */
class EntityConverter<T>(private val type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig) : Converter<CoreEntity, T>, MapConverter {

    companion object {
        val FACTORY = object : Converter.Factory {
            override fun <T> create(type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): Converter<CoreEntity, T> {
                return EntityConverter<T>(type, annotations, cloudConfig)
            }
        }

        /**
         * Parses a raw column string for one field; numbers use the toXOrNull parsers, so "12a"
         * gives null. Booleans are true only for "true" in any letter case, so "yes" gives false.
         * Boxed types such as java.lang.Integer, and any other type, fall to the else branch and
         * give null.
         */
        private fun convertValue(value: String, fieldType: Type): Any? {
            return when (fieldType) {
                String::class.java -> value
                Short::class.javaPrimitiveType -> value.toShortOrNull()
                Int::class.javaPrimitiveType -> value.toIntOrNull()
                Long::class.javaPrimitiveType -> value.toLongOrNull()
                Float::class.javaPrimitiveType -> value.toFloatOrNull()
                Double::class.javaPrimitiveType -> value.toDoubleOrNull()
                Boolean::class.javaPrimitiveType -> value.toBoolean()
                else -> null
            }
        }
    }

    /**
     * Scalar targets read only data1, and a null data1 gives a null result; for example, an Int
     * target with data1 "42" returns 42, and "4.2" returns null.
     */
    override fun fromEntity(value: CoreEntity): Any? {
        return when (type) {
            String::class.java -> value.data1
            Short::class.javaPrimitiveType -> value.data1?.toShortOrNull()
            Int::class.javaPrimitiveType -> value.data1?.toIntOrNull()
            Long::class.javaPrimitiveType -> value.data1?.toLongOrNull()
            Float::class.javaPrimitiveType -> value.data1?.toFloatOrNull()
            Double::class.javaPrimitiveType -> value.data1?.toDoubleOrNull()
            Boolean::class.javaPrimitiveType -> value.data1?.toBoolean()
            else -> {
                return try {
                    // A type that is not a plain Class, such as a parameterized type, fails this
                    // cast and is rethrown as IllegalArgumentException by the catch below.
                    val clazz = type as Class<*>
                    val instance = clazz.newInstance()
                    // each annotated field is filled from the data column named by its index
                    for (field in clazz.declaredFields) {
                        field.getAnnotation(CloudConfig.Column::class.java)?.let {
                            // Indices 1 to 19 pick data1 to data19; any other index gives null, so
                            // the field keeps its constructor default.
                            val fieldValue = when (it.index) {
                                1 -> convertValue(value.data1, field.type)
                                2 -> convertValue(value.data2, field.type)
                                3 -> convertValue(value.data3, field.type)
                                4 -> convertValue(value.data4, field.type)
                                5 -> convertValue(value.data5, field.type)
                                6 -> convertValue(value.data6, field.type)
                                7 -> convertValue(value.data7, field.type)
                                8 -> convertValue(value.data8, field.type)
                                9 -> convertValue(value.data9, field.type)
                                10 -> convertValue(value.data10, field.type)
                                11 -> convertValue(value.data11, field.type)
                                12 -> convertValue(value.data12, field.type)
                                13 -> convertValue(value.data13, field.type)
                                14 -> convertValue(value.data14, field.type)
                                15 -> convertValue(value.data15, field.type)
                                16 -> convertValue(value.data16, field.type)
                                17 -> convertValue(value.data17, field.type)
                                18 -> convertValue(value.data18, field.type)
                                19 -> convertValue(value.data19, field.type)
                                else -> null
                            }
                            // A null result, from an unknown index or a failed parse, leaves the
                            // field as it was rather than overwriting it.
                            if (fieldValue != null) {
                                // Needed so private fields can be written through reflection.
                                field.isAccessible = true
                                field.set(instance, fieldValue)
                            }
                        }
                    }
                    instance
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw IllegalArgumentException(e)
                }
            }
        }
    }

    /**
     * Example: a target class whose field name carries Column index 2, given {"name": "x",
     * "other": 5}, returns {"2": "x"}; map keys that match no annotated field are dropped, and a
     * null map value becomes the string "null".
     */
    override fun toMap(value: Map<String, Any?>): Any? {
        try {

            val clazz = type as Class<*>
            val allowedSuperType = Any::class.java // 允许的父类类型
            // 检查clazz是否是allowedSuperType的子类或它本身,且不为String类型
            if (allowedSuperType.isAssignableFrom(clazz) && !String::class.java.isAssignableFrom(clazz)) {
                val result = mutableMapOf<String, String>() // 创建result为mutableMapOf类型

                // 获取clazz的所有声明字段，筛选出名称在value中的字段
                val declaredFields = clazz.declaredFields.filter { field ->
                    value.containsKey(field.name)
                }

                for (field in declaredFields) {
                    // 获取字段上的注解
                    field.getAnnotation(CloudConfig.Column::class.java)?.let {
                        // 将字段的索引作为键存入result，字段的值作为值存入result
                        result[it.index.toString()] = value[field.name].toString()
                    }
                }
                return result
            }
            // A String target gets the input map back unchanged.
            return value
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalArgumentException(e)
        }
    }
}
