package com.heytap.nearx.cloudconfig.bean

/**
 * The config server's answer for one code: its type (1 database, 2 file, 3 zip), its version
 * (above 0 a file to fetch from url, 0 disabled, -1 removed, -2 invalid code) and the file's
 * signature (Base64 SHA256withRSA).
 */
data class UpdateConfigItem(
    val config_code: String?,
    val type: Int?,
    val version: Int?,
    val url: String?,
    val sign: String?
)
