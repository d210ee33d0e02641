/*
 * Answers queries for one config id, either as a direct lookup or as an Observable that re-runs
 * the lookup whenever this provider emits. When query is called with wrapInList, it passes itself
 * to configEntry.register and builds a mapped Observable over a lazily created source Observable.
 * State changes come in through invoke(errorCode), and fireEvent pushes an empty string into that
 * source. The mapped stream then re-queries the entities and passes them through the caller's
 * adapter. Set args before calling query, because queryEntities reads it to fill QueryParams; the
 * Observable's dispose action removes this provider from configEntry.listeners.
 */
package app.config.data

import app.config.CloudConfig
import app.config.core.Converter
import app.config.core.EntityProvider
import app.config.core.MapConverter
import app.config.model.ConfigEntry
import app.config.model.MethodParams
import app.config.model.QueryParams
import app.config.observable.ErrorObserver
import app.config.observable.FilterSource
import app.config.observable.MapSubscriber
import app.config.observable.Observable
import app.config.observable.Scheduler
import app.config.observable.Subscriber
import app.util.isExistState
import app.util.isFailedState
import app.util.isSuccessState
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

internal class DataProvider<DE>(
        private val cloudConfig: CloudConfig,
        private val methodParams: MethodParams,
        private val entityConverter: Converter<CoreEntity, DE>
) : DataSource<DE>, ErrorObserver, (Int) -> Unit {

    /**
     * Arguments of the current call, read by position by paramBinders in queryEntities; while
     * null, every binder receives null.
     */
    var args: Array<Any?>? = null
    private val configEntry: ConfigEntry = cloudConfig.configStore.configEntry(methodParams.configId)
    /**
     * Set to true after any emission; invoke's exist and failed branches emit only while it is
     * still false, but its success branch emits regardless.
     */
    private val fired = AtomicBoolean(false)

    /**
     * Resolved once at construction from the config id and the entry's type; queryEntities
     * dispatches on its concrete kind.
     */
    private val entityProvider: EntityProvider<*> =
            cloudConfig.entityProvider(methodParams.configId, configEntry.configType, false)

    /**
     * Created on first use by query, fireEvent or onError. On subscribe, the current errorCode is
     * replayed: with cloudConfig.firedFlag set, exist or failed codes emit; without it, success or
     * failed codes emit and anything else is only logged.
     */
    private val observableLazy = lazy<Observable<String>> {
        Observable.create(object : Subscriber<String> {
            override fun subscribe(subscriber: (String) -> Unit) {
                val errorCode = configEntry.errorCode
                if (cloudConfig.firedFlag.get()) {
                    if (errorCode.isExistState() || errorCode.isFailedState()) {
                        fireEvent("fireEvent when subscribe $errorCode")
                    }
                } else {
                    if (errorCode.isSuccessState() || errorCode.isFailedState()) {
                        fireEvent("fireEvent when subscribe with result $errorCode")
                    } else {
                        cloudConfig.logger.debug("Observable", "onSubscribe miss.. $errorCode")
                    }
                }
            }
        }, {
            // Dispose action: removes this provider from the entry's listeners while holding that
            // list's monitor.
            synchronized(configEntry.listeners) {
                configEntry.listeners.remove(this@DataProvider)
            }
            cloudConfig.logger.debug("Observable", "unregister self...........")
        })
    }

    /**
     * Without wrapInList, the lookup runs now and the adapter's result is returned directly;
     * otherwise the return value is the mapped Observable cast to R, so the caller must expect
     * that type.
     */
    override fun <R> query(wrapInList: Boolean, entityType: Type, adapter: (List<DE>?) -> R): R {
        if (!wrapInList) {
            return adapter(queryEntities(entityType))
        }
        // Registered before the Observable is built, so later state changes reach invoke and
        // fireEvent.
        configEntry.register(this)
        val source = observable().observeOn(Scheduler.default)
        // The emitted string is ignored and acts only as a trigger: each emission re-runs
        // queryEntities, a non-null list goes to the adapter, and a null list reports an error and
        // maps to null.
        val transformer: (String) -> R? = {
            val list = queryEntities(entityType)
            if (list == null) {
                // The message joins errorCode with a text chosen by state: exist state uses a
                // fixed text, otherwise subCode picks one, e.g. subCode -4 takes the -4 branch and
                // any value not listed takes the else text.
                val errorMessage = "errorCode:" + configEntry.errorCode +
                        " ->" + (if (configEntry.errorCode.isExistState()) {
                    "未匹配到正确的配置项"
                } else when (configEntry.subCode) {
                    -101 -> "配置项检查更新失败。"
                    -4 -> "网络不可用或者检查太频繁"
                    -3 -> "配置项紧急停用。。"
                    -2 -> "错误的配置项code或者产品id。"
                    0 -> "配置项文件下载出错。"
                    1 -> "配置项文件校验异常。"
                    2 -> "配置项解压错误。"
                    3 -> "配置项数据预读取错误。"
                    4 -> "未匹配到正确的配置项。"
                    else -> "发生未知错误。"
                })
                // The error goes into the same source Observable that subscribers are listening
                // on.
                onError(IllegalStateException(errorMessage))
                null
            } else {
                adapter(list)
            }
        }
        // The mapped Observable wraps source with the transformer, and if source already has a
        // disposable, it is attached to mapped.
        val mapped = Observable.create(MapSubscriber(source, transformer), FilterSource(source))
        source.disposable?.let {
            mapped.attach(it)
        }
        return mapped as R
    }

    /**
     * Returns the converted entities, or the bound result as a list; null only when no list and no
     * result were produced, as when an exception is thrown before result is set.
     */
    private fun queryEntities(entityType: Type): List<DE>? {
        var result: Any? = null
        methodParams?.let {
            try {
                val queryParams = QueryParams(entityType)
                var index = 0
                // Each non-null binder writes into queryParams from the next argument; because of
                // the safe calls, index advances only when a binder is present and args is
                // non-null.
                methodParams.paramBinders?.let { binders ->
                    for (paramBind in binders) {
                        paramBind?.bind(queryParams, args?.get(index++))
                    }
                }
                // With a MapConverter, a non-empty map is replaced in place by its converted form;
                // empty maps are left as they are.
                if (!queryParams.paramMap.isEmpty() && entityConverter is MapConverter) {
                    val converted = entityConverter
                            .toMap(queryParams.paramMap) as Map<String, String>
                    queryParams.paramMap.clear()
                    queryParams.paramMap.putAll(converted)
                }
                if (!queryParams.extraMap.isEmpty() && entityConverter is MapConverter) {
                    val converted = entityConverter
                            .toMap(queryParams.extraMap) as Map<String, String>
                    queryParams.extraMap.clear()
                    queryParams.extraMap.putAll(converted)
                }
                // Saved before dispatch so the catch path can still return whatever the binders
                // put in result.
                result = queryParams.result
                cloudConfig.logger.info("TAG: DataProvider", "ConfigID："
                        + methodParams.configId + " ConfigType："
                        + configEntry.configType + " provider："
                        + entityProvider.javaClass.name)
                // Null entities are dropped and the rest converted; if none remain, the bound
                // result is used instead, e.g. zero entities with a single result object give a
                // one-element list.
                if (entityProvider is EntityStore) {
                    return entityProvider.queryEntities(queryParams).filterNotNull()
                            .map {
                                entityConverter.fromEntity(it)!! as DE
                            }
                            .let {
                                if (it.isEmpty()) {
                                    queryParams.result.toList()
                                } else {
                                    it
                                }
                            }
                } else if (entityProvider is ManifestStore) {
                    return entityProvider.queryManifests(queryParams).toList()
                } else if (entityProvider is SecondaryStore) {
                    return entityProvider.query(queryParams).toList()
                } else {
                    // An unrecognised provider yields an empty list, not null, so the transformer
                    // adapts it and raises no error.
                    return emptyList()
                }
            } catch (e: Exception) {
                cloudConfig.logger.info("Query", "query entities failed , reason is $e")
            }
        }
        return result.toList()
    }

    /**
     * Emits first and then marks fired, so invoke's not-yet-fired branches stop after this call.
     */
    private fun fireEvent(reason: String) {
        observable().emit("")
        fired.set(true)
        cloudConfig.logger.debug("Observable", reason)
    }

    override fun onError(e: Throwable) {
        observable().error(e)
    }

    /**
     * Listener callback for the entry's errorCode. For example, errorCode 200 with subCode -3
     * fails the outer test and fires through the success branch. Other non-success codes fire only
     * when firedFlag is set and this provider has not fired yet, and an exist code then fires only
     * when allowMiss is false.
     */
    override fun invoke(errorCode: Int) {
        cloudConfig.logger.debug("Observable", "do real invoke ...")
        if (!errorCode.isSuccessState() &&
                !(errorCode >= 200 && (configEntry.subCode == -8
                        || configEntry.subCode == -3
                        || configEntry.subCode == -1
                        || configEntry.subCode == -11))) {
            if (cloudConfig.firedFlag.get() && !fired.get()) {
                if (errorCode.isExistState() && !cloudConfig.allowMiss) {
                    fireEvent("fireEvent when no fired exist $errorCode...")
                } else if (errorCode.isFailedState()) {
                    fireEvent("fireEvent when no fired failed $errorCode...")
                } else {
                    cloudConfig.logger.debug("Observable", "on invoke miss.. $errorCode")
                }
            } else {
                cloudConfig.logger.debug("Observable", "on invoke fired useless.. $errorCode")
            }
        } else {
            fireEvent("fireEvent when success $errorCode...")
        }
    }

    private fun observable(): Observable<String> {
        return observableLazy.value
    }

    companion object {
        /**
         * Null stays null, a List is returned as it is, and any other value is wrapped in a
         * one-element list; element types are cast without checks.
         */
        fun <E> Any?.toList(): List<E>? {
            return if (this != null) {
                if (this is List<*>) {
                    this as List<E>
                } else {
                    listOf(this as E)
                }
            } else {
                null
            }
        }
    }

}
