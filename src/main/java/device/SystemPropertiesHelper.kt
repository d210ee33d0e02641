package device

/** android.os.SystemProperties, which apps reach only by reflection; null where it can't be loaded. */
object SystemPropertiesHelper {
    val sClassSystemProperties: Class<*>? = runCatching { Class.forName("android.os.SystemProperties") }.getOrNull()
}
