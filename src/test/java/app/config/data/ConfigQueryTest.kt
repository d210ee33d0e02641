/*
 * Robolectric tests of CloudConfig's read side. Service interfaces built by create read typed rows
 * from placed database configs and a TapManifest from placed zip configs, and their observables
 * follow the stateListener callbacks. Most tests place files at the paths the place tasks use and
 * then drive the listener by hand, in the order onConfigChecking, onConfigLoading, onReport,
 * onConfigLoadFailed and onConfigRemoved. One test runs the whole check, download, signature and
 * placing path against a local ConfigServer.
 */
package app.config.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import app.config.CloudConfig
import app.config.model.Like
import app.config.model.Query
import app.config.observable.Observable
import app.helper.Helpers
import cloudconfig.server.ConfigServer
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Each Column(n) maps a field to the table's data<n> column. note has no Column, so it is never
 * read and never used as a filter.
 */
class Greeting {
    @CloudConfig.Column(1) var lang: String = ""
    @CloudConfig.Column(2) var text: String = ""
    /**
     * The default -1 is what a row shows when its column text is not a number, as the "many" row
     * below shows.
     */
    @CloudConfig.Column(3) var weight: Int = -1
    var note: String? = null

    /**
     * The lang:text:weight form is what the assertions compare against.
     */
    override fun toString() = "$lang:$text:$weight"
}

/**
 * Each method's shape defines its query. No argument reads all rows, Query is an exact column
 * match, Like is a LIKE match, an entity argument matches its set annotated fields, and an
 * Observable return emits for each placed version.
 */
interface GreetingService {
    fun all(): List<Greeting>?
    fun byLang(@Query("lang") lang: String): Greeting?
    fun search(@Like("text") part: String): List<Greeting>
    /**
     * When both filters are given, the test shows that only the exact one applies.
     */
    fun both(@Query("lang") lang: String, @Like("text") part: String): List<Greeting>
    fun like(example: Greeting): List<Greeting>
    fun observe(): Observable<List<Greeting>>
    fun observeLang(@Query("lang") lang: String): Observable<Greeting>
}

/**
 * Reads a zip config as its manifest, with each plugin's file path inside the placed dir.
 */
interface PluginService {
    fun manifest(): TapManifest
}

@RunWith(RobolectricTestRunner::class)
class ConfigQueryTest {

    /** A database config's table as the config server ships it: columns left out of a row read "". */
    private val CONFIG_TABLE = "CREATE TABLE CoreEntity (id INTEGER PRIMARY KEY, " +
        (1..20).joinToString(", ") { "data$it TEXT NOT NULL DEFAULT ''" } + ")"

    /**
     * cc is pointed at a local URL that none of the tests here serve, so only listener calls made
     * by hand change its state.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val cc = CloudConfig(context, "http://127.0.0.1:9", "")
    private val listener = cc.stateListener

    /** Places a database config as the update side does and reports it. */
    private fun report(code: String, version: Int, vararg rows: List<String>) {
        // This is the same type-1 path that DbUnzipTask places to, so the read side finds the file
        // as if it had been downloaded.
        val path = Helpers.configFilePath(cc.dirConfig, code, version, 1)
        File(path).parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL(CONFIG_TABLE)
            rows.forEach { row ->
                db.insert("CoreEntity", null, ContentValues().apply { row.forEachIndexed { i, v -> put("data${i + 1}", v) } })
            }
        }
        // The version is recorded first, then loading and report are heard with the path, the
        // order in which the place tasks set the version and report step 4.
        cc.dirConfig.setLocalVersion(code, version)
        listener.onConfigLoading(1, code, version)
        listener.onReport(1, code, version, path)
    }

    /**
     * Subscribes once and queues every value and error, so a test can wait for each emission in
     * turn.
     */
    private fun <T> Observable<T>.collect(): Pair<LinkedBlockingQueue<T>, LinkedBlockingQueue<Throwable>> {
        val values = LinkedBlockingQueue<T>()
        val errors = LinkedBlockingQueue<Throwable>()
        subscribe({ values.add(it) }, { errors.add(it) })
        return values to errors
    }

    /**
     * Waits up to five seconds; null means nothing arrived in that time.
     */
    private fun <T> LinkedBlockingQueue<T>.next(): T? = poll(5, TimeUnit.SECONDS)

    @Test
    fun runAgainstTheConfigServer() {
        // The server holds a database config and a zip config, each signed with a fresh RSA key
        // pair. A CloudConfig given the public key then checks, downloads, verifies and places
        // both.
        val server = ConfigServer()
        try {
            val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            // Each file is served as version 1, with a SHA256withRSA signature in unwrapped
            // Base64, the form NetUnzipTask verifies against the key.
            fun serve(code: String, type: Int, file: ByteArray) = server.put(code, type, 1, file,
                Signature.getInstance("SHA256withRSA").run {
                    initSign(keys.private); update(file); Base64.encodeToString(sign(), Base64.NO_WRAP)
                })
            val db = File(context.cacheDir, "greetings.db")
            SQLiteDatabase.openOrCreateDatabase(db, null).use {
                it.execSQL(CONFIG_TABLE)
                // Two rows, so the observer's first list is en then de.
                it.execSQL("INSERT INTO CoreEntity (data1, data2, data3) VALUES ('en', 'hello', '1'), ('de', 'hallo', '2')")
            }
            serve("greetings", 1, db.readBytes())
            // The TapManifest sits at the zip's top level, where ZipUnzipTask looks for it, with
            // alpha.apk beside it.
            serve("plugins", 3, ByteArrayOutputStream().also { bytes ->
                ZipOutputStream(bytes).use { zip ->
                    zip.putNextEntry(ZipEntry("TapManifest"))
                    zip.write(TapManifest.ADAPTER.encode(TapManifest("plugins", 1, listOf(PluginInfo("alpha")))))
                    zip.putNextEntry(ZipEntry("alpha.apk"))
                    zip.write(byteArrayOf(1, 2, 3))
                }
            }.toByteArray())
            val config = CloudConfig(context, server.url(), Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
            val greetings = config.create(GreetingService::class.java, "greetings", 1)
            // The subscription is made before the check, so its first value follows the placing.
            val (values, _) = greetings.observe().collect()
            // get blocks until the check finishes, for at most 20 seconds.
            config.checkUpdate(listOf("greetings", "plugins")).get(20, TimeUnit.SECONDS)

            assertEquals("[en:hello:1, de:hallo:2]", values.next().toString())
            assertEquals("de:hallo:2", greetings.byLang("de").toString())
            val plugin = config.create(PluginService::class.java, "plugins", 3).manifest().pluginList.single()
            // Plugin paths resolve inside the placed dir named code_version, here plugins_1.
            assertTrue(plugin.filePath!!.endsWith("plugins_1/alpha.apk"))

            // a code the server does not hold: its observer hears why
            val (_, errors) = config.create(GreetingService::class.java, "nope", 1).observe().collect()
            config.checkUpdate(listOf("nope")).get(20, TimeUnit.SECONDS)
            // An unknown code reaches its observer as an error with code 200 and the fixed failure
            // text.
            assertEquals("errorCode:200 ->配置项检查更新失败。", errors.next()!!.message)
        } finally {
            server.stop()
        }
    }

    @Test
    fun serviceReadsTypedEntitiesFilteredExactOrLike() {
        listener.onConfigChecking("greetings")
        // The third row's weight "many" is not a number, so it reads as the default -1.
        report("greetings", 1, listOf("en", "hello", "1"), listOf("de", "hallo", "2"), listOf("fr", "bonjour", "many"))
        val service = cc.create(GreetingService::class.java, "greetings", 1)

        assertEquals("[en:hello:1, de:hallo:2, fr:bonjour:-1]", service.all().toString())
        assertEquals("de:hallo:2", service.byLang("de").toString())
        assertNull(service.byLang("xx"))
        // "ll" matches hello and hallo but not bonjour.
        assertEquals("[en:hello:1, de:hallo:2]", service.search("ll").toString())
        // exact wins: the LIKE part is not applied when an exact one is given
        assertEquals("[fr:bonjour:-1]", service.both("fr", "ll").toString())
        // an entity-shaped argument filters on its annotated fields that are set
        val example = Greeting().apply { text = "hallo"; weight = 2; lang = "de"; note = "ignored" }
        // note is set but is not a Column, so it does not filter; the set lang, text and weight
        // match only the de row.
        assertEquals("[de:hallo:2]", service.like(example).toString())
    }

    @Test
    fun observerHearsEachPlacedVersionUntilDisposed() {
        listener.onConfigChecking("greetings")
        report("greetings", 1, listOf("en", "hello", "1"))
        val service = cc.create(GreetingService::class.java, "greetings", 1)
        val observable = service.observe()
        val (values, errors) = observable.collect()
        assertEquals("[en:hello:1]", values.next().toString())

        // a new download switches the open store to the new file, and the observer hears of it
        report("greetings", 2, listOf("en", "hi", "3"), listOf("it", "ciao", "4"))
        // Version 2 is placed at a new path, and the same subscription emits its rows without
        // resubscribing.
        assertEquals("[en:hi:3, it:ciao:4]", values.next().toString())
        assertEquals("[it:ciao:4]", service.search("ciao").toString())

        // nothing matched: an error with DataProvider's message
        val (_, langErrors) = service.observeLang("xx").collect()
        // A filtered observable that matches no row gets an error with code 3.
        assertEquals("errorCode:3 ->未匹配到正确的配置项", langErrors.next()!!.message)

        observable.dispose()
        assertEquals(2, cc.configStore.configEntry("greetings").listeners.size)
        report("greetings", 3, listOf("en", "hey", "5"))
        // After dispose, nothing about version 3 arrives within 300 ms, and no error was ever
        // queued.
        assertNull(values.poll(300, TimeUnit.MILLISECONDS))
        assertTrue(errors.isEmpty())
    }

    @Test
    fun disabledOrRemovedDatabaseReadsNothingAndObserverHearsWhy() {
        listener.onConfigChecking("greetings")
        report("greetings", 1, listOf("en", "hello", "1"))
        val service = cc.create(GreetingService::class.java, "greetings", 1)
        val (values, errors) = service.observe().collect()
        assertEquals(1, values.next()!!.size)

        // A load failure at step -3 sends the disable error, and reads then answer null.
        listener.onConfigLoadFailed(1, "greetings", -3, IllegalArgumentException("disabled"))
        assertEquals("errorCode:200 ->配置项紧急停用。。", errors.next()!!.message)
        assertNull(service.all())

        // a plain failure after the first emission is not heard again
        listener.onConfigLoadFailed(1, "greetings", -101, IllegalStateException("no answer"))
        // After the first emission, a failure at step -101 sends no error, and reads still see the
        // placed file.
        assertNull(errors.poll(300, TimeUnit.MILLISECONDS))
        // but it reads the file still placed
        assertEquals(1, service.all()!!.size)

        val path = Helpers.configFilePath(cc.dirConfig, "greetings", 1, 1)
        // The file and its recorded version are deleted before onConfigRemoved. After that the
        // observer gets the unknown-error message and reads answer null.
        cc.dirConfig.deleteConfigFile("greetings", 1, File(path))
        listener.onConfigRemoved(1, "greetings", -1, path)
        assertEquals("errorCode:200 ->发生未知错误。", errors.next()!!.message)
        assertNull(service.all())
    }

    @Test
    fun cachedFileFromAnEarlierRunIsReadAndFailureBeforeItsFirstEmissionFires() {
        // The file is placed and recorded through cc, then read through a second CloudConfig, as
        // if it were left over from an earlier run.
        report("greetings", 1, listOf("en", "hello", "1"))
        val earlier = CloudConfig(context, "http://127.0.0.1:9", "")
        val service = earlier.create(GreetingService::class.java, "greetings", 1)
        // all() reads the cached file at once, with no check made.
        assertEquals(1, service.all()!!.size)

        val (values, _) = service.observe().collect()
        // before a check is fired the placed file is not observed
        assertNull(values.poll(300, TimeUnit.MILLISECONDS))
        // Once a check starts, a failed load (step -5 here) makes the cached file's rows emit.
        earlier.stateListener.onConfigChecking("greetings")
        earlier.stateListener.onConfigLoadFailed(1, "greetings", -5, IllegalArgumentException("cached"))
        assertEquals(1, values.next()!!.size)
    }

    @Test
    fun zipManifestListsPluginFilesOrTellsTheState() {
        // A zip config placed by hand: a type-3 dir whose TapManifest names alpha, with alpha's
        // file beside it.
        val dir = File(Helpers.configFilePath(cc.dirConfig, "plugins", 7, 3)).apply { mkdirs() }
        val manifest = TapManifest("plugins", 7, listOf(PluginInfo("alpha", "m5", 3L)))
        File(dir, "TapManifest").writeBytes(TapManifest.ADAPTER.encode(manifest))
        File(dir, "alpha.apk").writeText("abc")
        val service = cc.create(PluginService::class.java, "plugins", 3)
        // Before any report, the service answers an empty default manifest, even though the dir
        // exists on disk.
        assertEquals("TapManifest(artifactId=null, artifactVersion=null, pluginList=[], extInfo=null, valid=null, errorType=null)",
            service.manifest().toString())

        listener.onConfigLoading(3, "plugins", 7)
        listener.onReport(3, "plugins", 7, dir.path)
        val read = service.manifest()
        assertEquals(true, read.valid)
        // After the report, valid is true and the plugin's path is absolute, inside the placed
        // dir.
        assertEquals(File(dir, "alpha.apk").absolutePath, read.pluginList.single().filePath)

        // Each failed step maps to a pair (artifactVersion, errorType). Steps -8 and -1 keep
        // version 7 with type 1, -3 gives -2 with type 1, and -2 gives -3 with type 2.
        val states = mapOf(-8 to (7 to 1), -3 to (-2 to 1), -2 to (-3 to 2), -1 to (7 to 1))
        for ((step, expected) in states) {
            listener.onConfigLoadFailed(3, "plugins", step, null)
            val state = service.manifest()
            assertEquals(expected, state.artifactVersion to state.errorType)
            assertEquals(false, state.valid)
        }

        // A placed folder without its manifest reads as the default manifest.
        val bare = File(Helpers.configFilePath(cc.dirConfig, "plugins", 8, 3)).apply { mkdirs() }
        File(bare, "alpha.apk").writeText("abc")
        listener.onConfigLoading(3, "plugins", 8)
        // Version 8's dir has no TapManifest, so after its report the service answers the default
        // manifest.
        listener.onReport(3, "plugins", 8, bare.path)
        assertEquals(TapManifest().toString(), service.manifest().toString())
    }
}
