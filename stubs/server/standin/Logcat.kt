// Stand-in for Android's logcat (a device tool, not on this machine), with stubs/bin/logcat: Robolectric writes the
// app's android.util.Log lines to target/logcat.txt, and the setting ns.logcat points the app's logcat readers at
// stubs/bin/logcat, which plays that file as `logcat -v time` does.
package standin

import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import org.robolectric.shadows.ShadowLog

object Logcat {
    private val file = File("target/logcat.txt")

    fun start() {
        // The first start in this JVM begins a new log; a further sandbox appends to it.
        val first = System.getProperty("ns.logcat") == null
        if (ShadowLog.stream == null) ShadowLog.stream = PrintStream(FileOutputStream(file, !first), true)
        System.setProperty("ns.logcat", File("stubs/bin/logcat").absolutePath)
    }
}
