/*
 * Runs CloudConfig against a loopback ConfigServer. Each test puts configs on the server, calls
 * checkUpdate on a list of codes and waits up to 20 s for the result, then inspects the stored
 * ConfigEntry, the placed file and DirConfig's local version. Files are signed with SHA256withRSA
 * using a fresh 2048-bit key whose public half goes to CloudConfig, so a file signed with any
 * other pair fails its check. Types 1, 2 and 3 are served as an SQLite database, a plain file and
 * a zip holding a TapManifest. Each download also writes a Stat log line.
 */
package update.datasource

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.util.Base64
import app.config.CloudConfig
import app.config.model.ConfigEntry
import cloudconfig.server.ConfigServer
import com.heytap.nearx.cloudconfig.bean.PluginInfo
import com.heytap.nearx.cloudconfig.bean.TapManifest
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ConfigUpdateTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer()
    private val keys = keyPair()
    /**
     * NO_WRAP keeps the base64 key on a single line.
     */
    private val publicKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)
    private val ctrl = CloudConfig(context, server.url(), publicKey)

    @After
    fun stop() = server.stop()

    private fun keyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * Signs with the test pair by default; passing another pair gives a signature that
     * CloudConfig's key does not match.
     */
    private fun sign(data: ByteArray, pair: KeyPair = keys): String = Signature.getInstance("SHA256withRSA").run {
        initSign(pair.private)
        update(data)
        Base64.encodeToString(sign(), Base64.NO_WRAP)
    }

    /**
     * A null file puts a version-only config, used for version 0, -1 and -2 cases.
     */
    private fun serve(code: String, type: Int, version: Int, file: ByteArray? = null, signWith: KeyPair = keys) =
        server.put(code, type, version, file, file?.let { sign(it, signWith) })

    /**
     * Null and empty codes are passed through as given; get fails after 20 s instead of hanging
     * the test.
     */
    private fun check(vararg codes: String?, by: CloudConfig = ctrl) = by.checkUpdate(codes.toList()).get(20, TimeUnit.SECONDS)

    private fun entry(code: String) = ctrl.configStore.configEntry(code)

    /**
     * The temp file is deleted first so openOrCreateDatabase builds it fresh; the bytes of a real
     * one-row SQLite file are returned and the file removed.
     */
    private fun database(value: String): ByteArray {
        val file = File.createTempFile("cfg", ".db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("CREATE TABLE entity (data1 TEXT)")
            it.execSQL("INSERT INTO entity VALUES (?)", arrayOf(value))
        }
        return file.readBytes().also { file.delete() }
    }

    /**
     * Writes each name and byte array as an entry of one in-memory archive.
     */
    private fun zip(files: Map<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            files.forEach { (name, data) -> zip.putNextEntry(ZipEntry(name)); zip.write(data); zip.closeEntry() }
        }
    }.toByteArray()

    /**
     * Manifest naming plugin_a, encoded to bytes for the archive's TapManifest entry.
     */
    private val manifest = TapManifest("zip_cfg", 1, listOf(PluginInfo("plugin_a", "md5", 3L))).encode()

    /**
     * Stat events are read back from the Robolectric log under the Stat tag.
     */
    private fun statEvents() = ShadowLog.getLogsForTag("Stat").map { it.msg }

    @Test
    fun checkPlacesADatabaseAFileAndAZipAndReportsADisabledAndAMissingCode() {
        serve("db_cfg", 1, 1, database("row one"))
        serve("file_cfg", 2, 2, "file body".toByteArray())
        serve("zip_cfg", 3, 1, zip(mapOf("TapManifest" to manifest, "plugin_a.apk" to byteArrayOf(1, 2, 3))))
        serve("off_cfg", 2, 0)
        // Empty and null codes go along with the rest; off_cfg at version 0 ends FAILED with
        // subCode -3.
        check("db_cfg", "file_cfg", "zip_cfg", "off_cfg", "", null)

        assertEquals(ConfigEntry.LOADED, entry("db_cfg").errorCode)
        // A database is placed under the context's database path as code_version, here db_cfg_1.
        assertEquals(context.getDatabasePath("db_cfg_1").path, entry("db_cfg").filePath)
        SQLiteDatabase.openDatabase(entry("db_cfg").filePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data1 FROM entity", null).use { assertTrue(it.moveToFirst()); assertEquals("row one", it.getString(0)) }
        }
        assertEquals("file body", File(entry("file_cfg").filePath).readText())
        val zipDir = File(entry("zip_cfg").filePath)
        assertEquals(3L, File(zipDir, "plugin_a.apk").length())
        assertEquals("plugin_a", TapManifest.ADAPTER.decode(File(zipDir, "TapManifest").readBytes()).pluginList[0].pluginName)
        assertEquals(ConfigEntry.FAILED to -3, entry("off_cfg").let { it.errorCode to it.subCode })
        assertEquals(4, ctrl.dirConfig.productVersion) // one a config put
        assertEquals(2, DirConfig.getLocalVersion(ctrl.dirConfig, "file_cfg"))

        check("missing_cfg", "file_cfg")
        // A code the server does not hold fails with subCode -11 when it is asked for beside a
        // held one.
        assertEquals(ConfigEntry.FAILED to -11, entry("missing_cfg").let { it.errorCode to it.subCode })
    }

    @Test
    fun eachDownloadRecordsAStatEventWithItsNetworkClassStepAndOutcome() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // An LTE mobile network should show up as net_type=4G in the stat event.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        shadowOf(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        serve("good", 2, 1, "a".toByteArray())
        serve("forged", 2, 1, "b".toByteArray(), signWith = keyPair())
        check("good", "forged")

        val events = statEvents()
        assertEquals(2, events.size)
        val good = events.single { "configId=good" in it }
        // The good download reaches step 4 and succeeds, and its line starts with 10010/10011.
        assertTrue(good, good.startsWith("10010/10011") && "net_type=4G" in good && "step=4" in good && "is_success=true" in good)
        // A file whose signature does not match the key is not placed, and its step (the check) is reported.
        val forged = events.single { "configId=forged" in it }
        assertTrue(forged, "step=1" in forged && "is_success=false" in forged && "signature" in forged)
        // The forged file ends FAILED with subCode 1, nothing is written as files/forged_1, and no
        // local version is kept (-1).
        assertEquals(ConfigEntry.FAILED to 1, entry("forged").let { it.errorCode to it.subCode })
        assertFalse(File(context.getDir("cloud_config", Context.MODE_PRIVATE), "files/forged_1").exists())
        assertEquals(-1, DirConfig.getLocalVersion(ctrl.dirConfig, "forged"))
    }

    @Test
    fun remoteVersionsDecideBetweenCachedNewerRemovedDisabledAndInvalid() {
        serve("f", 2, 1, "v1".toByteArray())
        serve("z", 3, 2, zip(mapOf("TapManifest" to manifest)))
        // Asking twice at the same version gives subCode -5 for the file already placed.
        check("f", "z")
        check("f", "z")
        assertEquals(-5, entry("f").subCode)

        serve("f", 2, 2, "v2".toByteArray())
        // A lower remote version gives z subCode -8, while f at version 2 replaces its file.
        serve("z", 3, 1, zip(mapOf("TapManifest" to manifest)))
        check("f", "z")
        assertEquals("v2", File(entry("f").filePath).readText())
        assertEquals(-8, entry("z").subCode)

        // Version -1 deletes f's file and local version with subCode -1; z, whose last check gave
        // -8, still reports -8.
        serve("f", 2, -1)
        serve("z", 3, -1)
        check("f", "z")
        assertEquals(-1, entry("f").subCode)
        assertFalse(File(entry("f").filePath).exists())
        assertEquals(-1, DirConfig.getLocalVersion(ctrl.dirConfig, "f"))
        assertEquals(-8, entry("z").subCode)

        // Version -2 ends FAILED with subCode -2.
        serve("bad", 2, -2)
        check("bad")
        assertEquals(ConfigEntry.FAILED to -2, entry("bad").let { it.errorCode to it.subCode })
    }

    @Test
    fun requestFailuresAndUnplaceableFilesAreReportedWithTheirStep() {
        serve("nodb", 1, 1, database("v1"))
        check("nodb")
        // Bytes that are not a database fail with subCode 3, nodb_2 is not created, and version 1
        // stays.
        serve("nodb", 1, 2, "not a database".toByteArray())
        // A zip without a TapManifest entry also fails with subCode 3.
        serve("nomanifest", 3, 1, zip(mapOf("plugin_a.apk" to byteArrayOf(1))))
        check("nodb", "nomanifest")
        assertEquals(ConfigEntry.FAILED to 3, entry("nodb").let { it.errorCode to it.subCode })
        assertFalse(context.getDatabasePath("nodb_2").exists())
        assertEquals(1, DirConfig.getLocalVersion(ctrl.dirConfig, "nodb")) // the version placed before stays
        assertEquals(ConfigEntry.FAILED to 3, entry("nomanifest").let { it.errorCode to it.subCode })

        // Only unknown codes: an empty answer.
        check("unknown")
        assertEquals(-101, entry("unknown").subCode)

        // Codes already being checked are skipped, and null and empty ones dropped: no request.
        val requests = server.checkRequests()
        // Marking busy as in progress makes the call send no request and leaves its errorCode at
        // 0.
        ctrl.dataSourceManager.checkingCodes.add("busy")
        check("busy", "", null)
        assertEquals(requests, server.checkRequests())
        assertEquals(0, entry("busy").errorCode)

        // No server answers: each code fails as not checked.
        val gone = ConfigServer().apply { stop() }
        val offline = CloudConfig(context, gone.url(), publicKey)
        check("nodb", by = offline)
        assertEquals(ConfigEntry.FAILED to -101, offline.configStore.configEntry("nodb").let { it.errorCode to it.subCode })
    }
}
