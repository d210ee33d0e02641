package com.netlib.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The project's one clock: wall-clock milliseconds, and the same instant written for logs.
 */
object Clock {

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    @JvmStatic
    fun format(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(currentTimeMillis()))
}
