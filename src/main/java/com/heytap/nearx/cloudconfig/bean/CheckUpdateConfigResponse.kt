package com.heytap.nearx.cloudconfig.bean

/** The config server's check-update answer; error_code 200 is success. */
data class CheckUpdateConfigResponse(
    val error_code: Int?,
    val product_max_version: Int?,
    val item_list: List<UpdateConfigItem>?
)
