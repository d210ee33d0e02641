/*
 * Holds a zip config's manifest and converts it to and from protobuf bytes through ADAPTER. Of its
 * six fields, the plug-ins are each encoded by PluginInfo.ADAPTER as their own tag-3 record. Unset
 * scalars stay null, an empty plug-in list encodes as nothing, and unknown tags are carried in
 * unknownFields.
 */
package com.heytap.nearx.cloudconfig.bean

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.internal.redactElements
import okio.ByteString

/**
 * A zip config's manifest (protobuf message, written in Wire's runtime style): the file named
 * TapManifest in the zip lists its plug-ins.
 */
class TapManifest(
    val artifactId: String? = null,
    val artifactVersion: Int? = null,
    val pluginList: List<PluginInfo> = emptyList(),
    val extInfo: String? = null,
    val valid: Boolean? = null,
    val errorType: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message<TapManifest, Nothing>(ADAPTER, unknownFields) {

    /**
     * Changed copies come from copy; a builder is never made.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not used")

    fun copy(
        artifactId: String? = this.artifactId,
        artifactVersion: Int? = this.artifactVersion,
        pluginList: List<PluginInfo> = this.pluginList,
        extInfo: String? = this.extInfo,
        valid: Boolean? = this.valid,
        errorType: Int? = this.errorType,
        unknownFields: ByteString = this.unknownFields
    ): TapManifest = TapManifest(artifactId, artifactVersion, pluginList, extInfo, valid, errorType, unknownFields)

    override fun toString() = "TapManifest(artifactId=$artifactId, artifactVersion=$artifactVersion, " +
        "pluginList=$pluginList, extInfo=$extInfo, valid=$valid, errorType=$errorType)"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = object : ProtoAdapter<TapManifest>(
            FieldEncoding.LENGTH_DELIMITED, TapManifest::class, null, Syntax.PROTO_2, null, null
        ) {
            // Each plug-in costs its key byte, a length varint and its own encoded size. A
            // negative artifactVersion, like any negative int32, takes 10 varint bytes, so 11 with
            // its key.
            override fun encodedSize(value: TapManifest): Int = value.unknownFields.size +
                STRING.encodedSizeWithTag(1, value.artifactId) +
                INT32.encodedSizeWithTag(2, value.artifactVersion) +
                PluginInfo.ADAPTER.asRepeated().encodedSizeWithTag(3, value.pluginList) +
                STRING.encodedSizeWithTag(4, value.extInfo) +
                BOOL.encodedSizeWithTag(5, value.valid) +
                INT32.encodedSizeWithTag(6, value.errorType)

            override fun encode(writer: ProtoWriter, value: TapManifest) {
                STRING.encodeWithTag(writer, 1, value.artifactId)
                INT32.encodeWithTag(writer, 2, value.artifactVersion)
                // Writes one tag-3 record per element in list order, not packed, since messages
                // cannot be packed.
                PluginInfo.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.pluginList)
                STRING.encodeWithTag(writer, 4, value.extInfo)
                BOOL.encodeWithTag(writer, 5, value.valid)
                INT32.encodeWithTag(writer, 6, value.errorType)
                // Unknown fields are appended last, so decoding and then encoding keeps them.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): TapManifest {
                var artifactId: String? = null
                var artifactVersion: Int? = null
                // A list rather than a var, because each tag-3 record appends: plug-ins spread
                // across the bytes are all kept, in the order read.
                val pluginList = mutableListOf<PluginInfo>()
                var extInfo: String? = null
                var valid: Boolean? = null
                var errorType: Int? = null
                // A scalar tag seen twice keeps the last value; tags other than 1 to 6 are stored
                // as unknown fields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> artifactId = STRING.decode(reader)
                        2 -> artifactVersion = INT32.decode(reader)
                        // Decodes the nested length-delimited PluginInfo, which keeps its own
                        // unknown fields.
                        3 -> pluginList.add(PluginInfo.ADAPTER.decode(reader))
                        4 -> extInfo = STRING.decode(reader)
                        5 -> valid = BOOL.decode(reader)
                        6 -> errorType = INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return TapManifest(artifactId, artifactVersion, pluginList, extInfo, valid, errorType, unknownFields)
            }

            // Drops the unknown fields here and, through PluginInfo's redact, in each plug-in;
            // every known field stays.
            override fun redact(value: TapManifest): TapManifest = value.copy(
                pluginList = value.pluginList.redactElements(PluginInfo.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
