/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it logs,
 * optionally shows a toast, and hands the thread and throwable to the onCrash callback. It then
 * waits five seconds before passing the crash to the handler that was the default before. start
 * installs it, stop puts the earlier handler back, and clear deletes the crash log folder.
 */
package com.torvavex.android.logger.cases.crash

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.Toast
import androidx.core.view.ViewCompat
import com.torvavex.android.logger.cases.AbsHandler
import com.torvavex.android.logger.cases.FilePaths
import com.torvavex.android.logger.cases.LogDir
import com.torvavex.android.logger.ext.extDeleteDirectory
import com.torvavex.android.logger.ext.extWriteBitmap2File
import com.torvavex.android.logger.ext.ld
import com.torvavex.android.logger.ext.le
import com.torvavex.android.logger.main.LogContext

class CrashCase2 (
    private val context: LogContext,
    private val onCrash: (Thread, Throwable) -> Unit) :
    AbsHandler(TAG) {

    companion object {
        private const val TAG = "CrashCase"
        private const val CLASS_WINDOW_MANAGER_GLOBAL = "android.view.WindowManagerGlobal"
        private const val DELAY = 5000L
    }

    /**
     * When the debug parameter is set, a toast announces that a crash is being recorded.
     */
    private val toast = context.param.debug
    private var mUncaughtExceptionHandler = BuguUncaughtExceptionHandler()
    /**
     * Captured when this object is built, so both stop and the crash path use whatever handler was
     * the default at construction, not at start.
     */
    private val mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()


    /**
     * Bound to the main looper, so a toast requested from a background thread is shown on the UI
     * thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()){}

    private fun notifyCrashHappen() {
        if (toast) {
            val show = Runnable {
                Toast.makeText(
                    context.context,
                    "正在记录Crash...",
                    Toast.LENGTH_LONG
                ).show()
            }
            // A crash on the main thread keeps that thread busy in this handler and then in its
            // sleep. So a new thread prepares its own looper to show the toast, and Looper.loop
            // keeps that thread alive while the toast is displayed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Thread {
                    Looper.prepare()
                    show.run()
                    Looper.loop()
                }.start()
            } else {
                handler.post(show)
            }
        }
    }

    /**
     * This member function shares its name with the constructor property. Inside the class, the
     * call onCrash(t, e) resolves to this function, which then invokes the property.
     */
    private fun onCrash(t: Thread, e: Throwable) {
        le("<<< CrashCase uncaughtException 77777777 ${onCrash} ")
        onCrash.invoke(t, e)
    }




    private inner class BuguUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

        /**
         * Time in milliseconds of the last crash handled, where 0 means none has been handled yet.
         */
        private var old = 0L
        override fun uncaughtException(t: Thread, e: Throwable) {
            le("------ CrashCase uncaughtException ------ \n" +
                    "${t.id}-${t.hashCode()} ${Thread.currentThread() == Looper.getMainLooper().thread}\n" +
                    "${Process.myPid()}/ ${Process.myTid()} ${e.localizedMessage} \n" +
                    "---------------------------------- ")

            // Repeated crashes within 10 seconds of the last handled one are ignored
            val now = System.currentTimeMillis()
            // Example: a crash at 12,000 ms after one handled at 5,000 ms is only 7,000 ms apart,
            // so it is dropped, while one at 16,000 ms is handled. A dropped crash reaches neither
            // the callback nor the earlier handler.
            if (old == 0L || now - old > 10000) {
                old = now
                e.printStackTrace()
                le("<<< CrashCase uncaughtException 11111111111 ${toast}")
                notifyCrashHappen()
                le("<<< CrashCase uncaughtException 22222222222 ${onCrash.toString()}")
                onCrash(t, e)
                le("<<< CrashCase uncaughtException 3333333333 ")

                le("<<< CrashCase uncaughtException 666666666 0")
                ld("5000 ms后关闭!")
                // Blocks the crashing thread for five seconds before the earlier handler runs. If
                // no earlier handler existed, nothing more happens after the wait.
                Thread.sleep(DELAY)
                mDefaultUncaughtExceptionHandler?.uncaughtException(t, e)
                le("<<< CrashCase uncaughtException 666666666  1")

                le("<<< CrashCase uncaughtException 555555555 ")
            }
        }
    }

    fun start() {
        ld(">>> CrashCase start")
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler)
    }

    fun stop() {
        ld(">>>CrashCase stop")
        Thread.setDefaultUncaughtExceptionHandler(mDefaultUncaughtExceptionHandler)
    }

    fun clear() {
        ld(">>>CrashCase clear")
        // generateLogDir recreates the Crash folder if it is missing, and the whole folder is then
        // deleted.
        extDeleteDirectory(FilePaths.generateLogDir(context.context, LogDir.Crash))
    }
    @SuppressLint("DiscouragedPrivateApi")
    private fun saveCrashScreenshot(context: Context, filenamePrefix: String) {
        try {
            // Reads WindowManagerGlobal through reflection. getInstance returns the shared
            // instance, getViewRootNames the names of the attached root windows, and getRootView
            // maps each name to its view.
            val clazz = Class.forName(CLASS_WINDOW_MANAGER_GLOBAL)
            val instanceMethod = clazz.getMethod("getInstance")
            val wmg = instanceMethod.invoke(null)
            val viewRootNamesMethod = clazz.getMethod("getViewRootNames")
            val rootNames = viewRootNamesMethod.invoke(wmg)
            val getRootViewMethod = clazz.getMethod("getRootView", String::class.java)


            (rootNames as? Array<*>?)?.forEachIndexed { index, rootName ->
                val name = rootName as? String
                ld("CrashCase|screen:$name")
                if (name != null) {
                    val view = getRootViewMethod.invoke(wmg, name) as? View
                    view?.apply {
                        if (!ViewCompat.isLaidOut(this)) {
                            ld("CrashCase|View尚未绘制完成，可能无法成功截取图片")
                        }
                        // Each root view is drawn into a bitmap of its current size, and index
                        // becomes the file number, so the second root writes crash_<prefix>_1.png.
                        // A zero width or height makes createBitmap throw, which ends the loop for
                        // all remaining roots.
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        val canvas = Canvas(bitmap)
                        draw(canvas)
                        // Written at quality 100.
                        extWriteBitmap2File(bitmap, 100, FilePaths.generateCrashScreenshotFile(context, filenamePrefix, index))
                    }
                }

            }
        } catch (t: Throwable) {
            // Any reflection or drawing failure is printed and ignored, so the caller continues.
            t.printStackTrace()
        }
    }

    private fun saveCrashSysLogcat(context: Context, filenamePrefix: String) {

    }

    private fun saveCrash(context: Context, filenamePrefix: String, t: Throwable) {
        try {
            ld("CrashCase---------------- saveCrashLog ----------------")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }



}
