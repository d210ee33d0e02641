package app.httpdns.core

/** The HTTP-DNS environment: the region asked for, and whether this is a release build. */
class EnvConfig(@JvmField val region: String, val isRelease: Boolean)
