package com.heytap.nearx.cloudconfig.bean

/** One code asked of the config server, with its local version (-1: none placed). */
data class CheckUpdateConfigItem(val config_code: String?, val version: Int?)
