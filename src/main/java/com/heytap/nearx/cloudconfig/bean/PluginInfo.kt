/*
 * Holds one plug-in entry of a TapManifest and converts it to and from protobuf bytes through
 * ADAPTER, which TapManifest uses for each element of its plug-in list. Fields absent from the
 * bytes stay null. Tags it does not know are kept in unknownFields, so they survive a decode and
 * re-encode.
 */
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import okio.ByteString

/** One plug-in of a zip config's TapManifest (protobuf message, written in Wire's runtime style). */
class PluginInfo(
    val pluginName: String? = null,
    val md5: String? = null,
    val size: Long? = null,
    val filePath: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

    /**
     * Only copy makes changed instances; asking for a builder always throws.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        filePath: String? = this.filePath,
        unknownFields: ByteString = this.unknownFields
    ): PluginInfo = PluginInfo(pluginName, md5, size, filePath, unknownFields)

    override fun toString() = "PluginInfo(pluginName=$pluginName, md5=$md5, size=$size, filePath=$filePath)"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
            FieldEncoding.LENGTH_DELIMITED, PluginInfo::class, null, Syntax.PROTO_2, null, null
        ) {
            // A null field adds nothing, and a set one adds its key byte plus its value:
            // pluginName "ab" adds 1 key byte, 1 length byte and 2 bytes, so 4 in all, and size
            // 300 adds 1 key byte and 2 varint bytes, so 3.
            override fun encodedSize(value: PluginInfo): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.pluginName) +
                STRING.encodedSizeWithTag(2, value.md5) +
                INT64.encodedSizeWithTag(3, value.size) +
                STRING.encodedSizeWithTag(4, value.filePath)

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                STRING.encodeWithTag(writer, 1, value.pluginName)
                STRING.encodeWithTag(writer, 2, value.md5)
                INT64.encodeWithTag(writer, 3, value.size)
                STRING.encodeWithTag(writer, 4, value.filePath)
                // Unknown fields go last, after the known ones in tag order.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var filePath: String? = null
                // Reads tags until the message ends. A repeated tag overwrites the earlier value,
                // and the bytes of unmatched tags come back as unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = STRING.decode(reader)
                        2 -> md5 = STRING.decode(reader)
                        3 -> size = INT64.decode(reader)
                        4 -> filePath = STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(pluginName, md5, size, filePath, unknownFields)
            }

            // No field is marked redacted, so only the unknown fields are dropped.
            override fun redact(value: PluginInfo): PluginInfo = value.copy(unknownFields = ByteString.EMPTY)
        }
    }
}
