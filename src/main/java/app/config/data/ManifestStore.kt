/*
 * Supplies TapManifest records for one config. When configTrace.subCode matches one of four codes,
 * the result is a single placeholder manifest. Otherwise the manifest is decoded from a directory
 * on disk, and each plugin gets the path of a matching file in that directory. onConfigUpdate
 * points manifestFile at the entry's current file path and tells onChangeListener. queryManifests
 * reads manifestFile on every call, so it reflects the latest update.
 */
package app.config.data

import app.config.core.EntityProvider
import app.config.model.ConfigEntry
import app.config.model.QueryParams
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.File

class ManifestStore(private val configTrace: ConfigEntry) : EntityProvider<TapManifest> {


    private val configId = configTrace.configId
    /**
     * Starts from the entry's path at construction and is replaced only by onConfigUpdate.
     */
    private var manifestFile: File = File(configTrace.filePath)
    /**
     * Receives this store's config id and the new manifest directory.
     */
    var onChangeListener: ((String, File) -> Unit)? = null

    /**
     * The directory comes from configTrace.filePath rather than the path argument, and nothing
     * changes unless the id matches and that file exists.
     */
    override fun onConfigUpdate(configId: String, status: Int, path: String) {
        val file = File(configTrace.filePath)
        if (configTrace.configId == configId && file.exists()) {
            manifestFile = file
            onChangeListener?.invoke(this.configId, file)
        }
    }

    fun queryManifests(queryParams: QueryParams): List<TapManifest> {
        val tapManifests = mutableListOf<TapManifest>()
        val temp = mutableMapOf<String, String>() //[FileName:FilePath]
        val curPluginInfo = mutableListOf<PluginInfo>()
        //check status
        when (configTrace.subCode) {
            -8 -> tapManifests.add(
                TapManifest(
                    artifactId = configId,
                    artifactVersion = configTrace.status,
                    pluginList = listOf(),
                    extInfo = null,
                    false,
                    1
                )
            )
            -3 -> tapManifests.add(
                TapManifest(
                    artifactId = configId,
                    artifactVersion = -2,
                    pluginList = listOf(),
                    extInfo = null,
                    false,
                    1
                )
            )
            -2 -> tapManifests.add(
                TapManifest(
                    artifactId = configId,
                    artifactVersion = -3,
                    pluginList = listOf(),
                    extInfo = null,
                    false,
                    2
                )
            )
            -1 -> tapManifests.add(
                TapManifest(
                    artifactId = configId,
                    artifactVersion = configTrace.status,
                    pluginList = listOf(),
                    extInfo = null,
                    false,
                    1
                )
            )
        }
        // A recognised subCode returns its placeholder without touching disk; for example, subCode
        // -2 gives one manifest with artifactVersion -3 and last argument 2.
        if (tapManifests.isNotEmpty()) return tapManifests
        //check file
        if (manifestFile.exists() && manifestFile.isDirectory) {
            // A null listing counts as no files, which leads to the default manifest below.
            manifestFile.listFiles()?.forEach { file ->
                if (file.name == "TapManifest") {
                    val bytes = file.readBytes()
                    if (file.canRead() && bytes.isNotEmpty()) {
                        // Only a readable, non-empty file named TapManifest is decoded; every
                        // other entry is kept in temp for plugin lookup.
                        tapManifests.add(TapManifest.ADAPTER.decode(bytes))
                    }
                } else {
                    temp[file.name] = file.absolutePath
                }
            }
            // A folder with no readable manifest yields the default manifest, as a missing path does.
            if (tapManifests.isEmpty()) return listOf(TapManifest())
            //add file path to plugin
            tapManifests[0].pluginList.forEach { pluginInfo ->
                val filePath = temp.filter { (key, _) -> key.contains(pluginInfo.pluginName!!) }
                // The plugin gets the first path, in listing order, whose file name contains its
                // pluginName; with no match its path is null. For example, plugin "map" and file
                // "map_v2.apk" give that file's path.
                val newPluginInfo = pluginInfo.copy(
                    pluginName = pluginInfo.pluginName,
                    md5 = pluginInfo.md5,
                    size = pluginInfo.size,
                    filePath.values.firstOrNull())
                curPluginInfo.add(newPluginInfo)
            }
            //update manifest list
            tapManifests[0] = tapManifests[0].copy(
                artifactId = tapManifests[0].artifactId,
                artifactVersion = tapManifests[0].artifactVersion,
                pluginList = curPluginInfo,
                extInfo = tapManifests[0].extInfo,
                true,
                0,
            )
        } else {
            // A missing path, or a path that is not a directory, yields one default manifest.
            return listOf(TapManifest())
        }
        // Only the first decoded manifest has its plugin list rebuilt with file paths.
        return tapManifests
    }
}
