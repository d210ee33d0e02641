package app.httpdns.common.iinterface

/** What the app tells about itself; it adds one to HeyCenter. */
interface IAppInfo {
    fun packageName(): String
}
