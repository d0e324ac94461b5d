package com.pelralia.ns.data.repository.apk

import java.io.File
import java.io.InputStream

object FileUtils {

    /**
     * Writes everything [inputStream] holds to [file] (created or replaced), then closes the stream.
     */
    @JvmStatic
    fun writeFile(inputStream: InputStream, file: File) {
        file.parentFile?.mkdirs()
        inputStream.use { input ->
            file.outputStream().use { output ->
                input.copyTo(output)
            }
        }
    }
}
