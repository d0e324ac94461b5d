package com.pelralia.ns.logger

import android.os.Looper
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import com.pelralia.ns.App
import com.pelralia.ns.BleConfigTag
import com.pelralia.ns.base.LogUtil
import com.torvavex.android.logger.BuguLoggers
import com.torvavex.android.logger.db.AppDatabase
import com.torvavex.android.logger.db.dao.DbDao
import com.torvavex.android.logger.db.entity.TaskEntity
import com.torvavex.android.logger.main.LogServer
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import standin.LoggerHost
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LoggerTest {

    private lateinit var app: App
    private lateinit var dao: DbDao
    /**
     * Captured at construction, before start replaces it, so stop can put it back.
     */
    private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    /**
     * Every throwable the logger hands on to the replacement handler.
     */
    private val handedOn = mutableListOf<Throwable>()

    @Before
    fun start() {
        // The handler in place when the logger connects is the one it hands a crash on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        app = startApp()
        dao = AppDatabase.provide(app).dbDao()
        // Start is done when both tasks the service creates are in the Run state.
        waitFor("the crash and sys tasks") { db { it.findAllTask() }.count { it.state == TaskEntity.State.Run.value } == 2 }
    }

    @After
    fun stop() = Thread.setDefaultUncaughtExceptionHandler(previousHandler)

    /**
     * Each query runs on the single dbThread, and this call blocks until its result is back.
     */
    private fun <T> db(query: (DbDao) -> T): T = dbThread.submit(Callable { query(dao) }).get()

    private fun task(tag: String) = db { it.findAllTask() }.firstOrNull { it.tag == tag }

    @Test
    fun startBindsTheLogServiceWhichCreatesTheCrashAndSysTasks() {
        val tasks = db { it.findAllTask() }
        assertEquals(setOf(LogServer.TAG_CRASH, LogServer.TAG_SYS), tasks.map { it.tag }.toSet())
        assertEquals(setOf("crash", "system"), tasks.map { it.type }.toSet())
        assertTrue(shadowOf(app).boundServiceConnections.isNotEmpty())
    }

    @Test
    fun customPointsAreStoredUnderTheirTaskWhichStopCancels() {
        BleConfigTag.start()
        BleConfigTag.add("ble", "scan started")
        LogUtil.saveConfig("device chosen")
        val task = task(BleConfigTag.getLogTag())!!
        // saveConfig writes the point itself and BleViewModel's copy of it
        waitFor("the points") { db { it.findAllLogByTaskId(task.id) }.size == 3 }
        assertEquals(
            setOf("scan started", "device chosen", "ble->_ble_config_-device chosen"),
            db { it.findAllLogByTaskId(task.id) }.map { it.content }.toSet()
        )
        BleConfigTag.stop()
        assertEquals(TaskEntity.State.Stop.value, db { it.findTaskById(task.id) }!!.state)
    }

    @Test
    fun uncaughtCrashIsStoredWithTheLoggedLinesThenHandedOn() {
        Log.i("WiFiActivity", "line before the crash")
        // Real-time pause after the log line, which must later be found in the sys store.
        Thread.sleep(2000)
        // Thrown on its own thread, the crash reaches the default handler instead of failing this
        // test.
        Thread { BuguLoggers.testCrash() }.start()
        waitFor("the crash handed on", 15) { handedOn.isNotEmpty() }
        assertEquals("BuguLog测试异常", handedOn.single().message)
        val crashTask = task(LogServer.TAG_CRASH)!!
        val sysTask = task(LogServer.TAG_SYS)!!
        val crash = db { it.findAllCrashByTaskId(crashTask.id) }.single()
        assertTrue(crash.content, crash.content.contains(":BuguLog测试异常\ncom.torvavex.android.logger.BuguLoggers.testCrash("))
        val sys = db { it.findAllSysByTaskId(sysTask.id) }
        assertTrue(sys.any { it.tag == "WiFiActivity" && it.content == "line before the crash" })
        // The logger's own lines must not appear among the sys entries.
        assertFalse(sys.any { it.tag.contains("BuguLog") })
    }

    @Test
    fun stoppedTaskIsWrittenToAFileAndUploadedThenDeleted() {
        // A unique mark picks this test's upload out of any others the host has received.
        val mark = UUID.randomUUID().toString()
        BleConfigTag.start()
        repeat(5) { BleConfigTag.add("ble", "point $it $mark") }
        val task = task(BleConfigTag.getLogTag())!!
        waitFor("the points") { db { it.findAllLogByTaskId(task.id) }.size == 5 }
        BleConfigTag.stop()
        waitFor("the upload", 40) { LoggerHost.uploads.any { it.text.contains(mark) } }
        val upload = LoggerHost.uploads.single { it.text.contains(mark) }
        assertEquals("YOUR_APP_ID", upload.appId)
        assertEquals("1.8.226-226", upload.version)
        // The name is the task tag, a dash-separated part, a date in four-two-two digit groups and
        // nine more digits, ending in .log.
        assertTrue(upload.fileName, upload.fileName.matches(Regex("_ble_config_-.*-\\d{4}-\\d\\d-\\d\\d-\\d{9}\\.log")))
        assertEquals(5, upload.text.lines().count { it.contains(mark) })
        // The uploaded text equals the file kept under cacheDir/Point.
        assertEquals(upload.text, File(app.cacheDir, "Point/${upload.fileName}").readText())
        waitFor("the task deleted") { db { it.findTaskById(task.id) } == null }
    }

    companion object {
        private val dbThread = Executors.newSingleThreadExecutor()

        /**
         * Starts the App as a new process: the stand-ins first, the logger not yet started (Robolectric keeps a JVM's
         * statics from test to test), and the app's own services bound as Android binds them.
         */
        fun startApp(): App {
            // Set only while getApplicationContext creates the App, and cleared right after.
            System.setProperty("robolectric.bindRealServices", "true")
            // Clears the logger's private statics logContext, taskManagerClient and start, so the
            // logger connects anew to this App.
            listOf("logContext" to null, "taskManagerClient" to null, "start" to false).forEach { (name, value) ->
                BuguLoggers::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
            }
            StandIns.start()
            return ApplicationProvider.getApplicationContext<App>().also {
                System.clearProperty("robolectric.bindRealServices")
            }
        }

        /** Runs the main looper until [done], failing after [seconds]. */
        fun waitFor(what: String, seconds: Int = 5, done: () -> Boolean) {
            // Each of the seconds * 10 rounds advances the looper's clock by 100 ms and sleeps 100
            // ms of real time. The default of 5 seconds gives 50 rounds.
            repeat(seconds * 10) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (done()) return
                Thread.sleep(100)
            }
            fail("no $what after $seconds s")
        }
    }
}
