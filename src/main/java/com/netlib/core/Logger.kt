package com.netlib.core

import android.util.Log

/**
 * The project's one logger: each line goes to Android's log under its tag, at its level.
 */
class Logger {

    @JvmOverloads
    fun debug(tag: String, message: String, throwable: Throwable? = null) {
        Log.d(tag, message, throwable)
    }

    @JvmOverloads
    fun info(tag: String, message: String, throwable: Throwable? = null) {
        Log.i(tag, message, throwable)
    }

    @JvmOverloads
    fun warn(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    @JvmOverloads
    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
