/*
 * Checks for an app update and downloads and installs its APK. check() fetches update data on the
 * IO dispatcher and publishes it in checkDataFlow. startDownload() takes a CheckData, writes the
 * downloaded body to app storage and opens the system installer on it. It reports progress through
 * downloadEffectFlow as Start, then Success or Fail, then Complete. Both calls run in one
 * Main-dispatched scope.
 */
package com.pelralia.ns.data.repository.apk

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.pelralia.ns.App
import java.io.File
import java.io.InputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

object CheckApkManager {

    private val updateAPKSource: UpdateAPKSource by lazy {
        UpdateAPKSourceImpl()
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later check or download
     * calls still run; Main makes every flow emission happen on the main thread.
     */
    private val coroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main + CoroutineName("CheckApkManager"))

    sealed class Effect {
        data class Start(val checkData: CheckData) : Effect()
        data class Progress(val checkData: CheckData, val progress: Float) : Effect()
        data class Success(val checkData: CheckData, val msg: String) : Effect()
        data class Fail(val checkData: CheckData, val msg: String) : Effect()
        data class Complete(val checkData: CheckData) : Effect()
    }

    private val _checkDataFlow = MutableStateFlow<CheckData?>(null)
    val checkDataFlow: StateFlow<CheckData?> = _checkDataFlow.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until current collectors take the effect, and
     * effects emitted while nobody collects are dropped.
     */
    private val _downLoadEffectFlow = MutableSharedFlow<Effect>()
    val downloadEffectFlow: SharedFlow<Effect> = _downLoadEffectFlow.asSharedFlow()

    fun check() {
        coroutineScope.launch {
            runCatching {
                val checkData = withContext(Dispatchers.IO) {
                    updateAPKSource.check(
                        "YOUR_APP_ID"
                    )
                }
                // Failures are only printed, so on error the flow keeps its previous value, which
                // is null before the first success.
                _checkDataFlow.value = (checkData)
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    /**
     * Holds the running download so a new startDownload call can cancel it before launching
     * another.
     */
    private var _downloadJob: Job? = null

    fun startDownload(checkData: CheckData) {
        _downloadJob?.cancel()
        _downloadJob = coroutineScope.launch {
            try {
                _downLoadEffectFlow.emit(Effect.Start(checkData))
                withContext(Dispatchers.IO) {
                    val body = updateAPKSource.download(checkData.url)
                    // The fixed name means each download overwrites the previous file.
                    val file = File("${App.CONTEXT.filesDir.absolutePath}/abcd.apk")
                    val inputStream = body!!.byteStream()
                    saveFileSuspend(inputStream, file)
                    installApk(App.CONTEXT, file)
                }
                _downLoadEffectFlow.emit(Effect.Success(checkData, ""))
            } catch (e: Throwable) {
                e.printStackTrace()
                _downLoadEffectFlow.emit(Effect.Fail(checkData, e.localizedMessage ?: ""))
            } finally {
                // Runs after both the success and failure paths, so collectors always get a
                // closing Complete.
                _downLoadEffectFlow.emit(Effect.Complete(checkData))
            }
        }
    }

    private suspend fun saveFileSuspend(inputStream: InputStream, file: File) {
        // writeFile runs synchronously inside the block before resume, so cancellation does not
        // interrupt a write in progress.
        suspendCancellableCoroutine<Unit> { continuation ->
            FileUtils.writeFile(inputStream, file)
            continuation.resume(Unit)
        }
    }

    private fun installApk(context: Context, file: File) {
        try {
            val authority = context.packageName + ".fileprovider"
            val uri: Uri = FileProvider.getUriForFile(context, authority, file)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.apply {
                // Needed because App.CONTEXT is not an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        } catch (e: Exception) {
            // Errors are swallowed here, so startDownload still emits Success when the installer
            // could not be opened.
            e.printStackTrace()
        }
    }
}
