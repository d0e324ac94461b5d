package com.torvavex.android.logger.http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Logger server calls as blocking tasks; LogConsumer submits them to its executor.
 */
internal class ApiRepository(private val httpModel: HttpModel) {

    /**
     * Logs in with appId/appKey. Result: (token, whether normal logs are open). A failed login
     * throws, so the caller keeps no token and retries later.
     */
    fun loginAndCheckNormal(appId: String, appKey: String): Callable<Pair<String, Boolean>> = Callable {
        val login = httpModel.service.login(appId, appKey).execute().body()
        val data = login?.data
        val token = data?.token
        if (login == null || !login.success || data == null || token.isNullOrEmpty()) {
            throw IOException("login failed, code=${login?.code}")
        }
        token to data.normal
    }

    /**
     * Uploads file with the request's token, version and phone model. True only when the server
     * answers success; a network error counts as a failed upload.
     */
    fun uploadNormal(request: UploadRequest, file: File): Callable<Boolean> = Callable {
        try {
            val text = "text/plain".toMediaType()
            val part = MultipartBody.Part.createFormData(
                "file", file.name, file.asRequestBody("application/octet-stream".toMediaType())
            )
            val result = httpModel.service.upload(
                request.token.toRequestBody(text),
                request.version.toRequestBody(text),
                request.mobileModel.toRequestBody(text),
                part
            ).execute().body()
            result != null && result.success
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
