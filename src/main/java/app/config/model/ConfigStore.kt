package app.config.model

import java.util.concurrent.ConcurrentHashMap

/** The controller's config entries, one a code. */
class ConfigStore {
    private val entries = ConcurrentHashMap<String, ConfigEntry>()

    fun configEntry(configId: String): ConfigEntry = entries.getOrPut(configId) { ConfigEntry(configId) }
}
