/*
 * File helpers used by the logger. They create directories and files, append text, save and load
 * Java-serialized objects, write bitmaps and delete trees. Failures are printed and reported as
 * false or null instead of being thrown. Every stream is closed in a finally block, and close
 * errors are swallowed by closeSafely.
 */
package com.torvavex.android.logger.ext

import android.graphics.Bitmap
import java.io.BufferedOutputStream
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * An existing plain file at this path counts as failure, because only a directory satisfies the
 * request.
 */
internal fun extCreateDir(file: File): Boolean {
    if (file.exists()) {
        return file.isDirectory
    }
    return file.mkdirs()
}

internal fun extCreateFile(file: File): Boolean {
    if (file.exists()) {
        return file.isFile
    }
    // A path with no parent, such as a bare name, returns false before anything is created.
    val parent = file.parentFile ?: return (false)
    if (!extCreateDir(parent)) {
        return false
    }
    return try {
        file.createNewFile()
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        false
    }
}

/**
 * Appends by default. A write failure returns false, but the writer is still closed in finally.
 */
internal fun extWriteString2File(file: File, content: String, append: Boolean = true): Boolean {
    var writer: BufferedWriter? = null
    try {
        writer = BufferedWriter(FileWriter(file, append))
        writer.write(content)
    } catch (throwable: Throwable) {
        throwable.printStackTrace()
        return false
    } finally {
        try {
            writer?.close()
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

    }
    return true
}

/**
 * Opens the stream without append, so any previous content of the file is replaced. The flush
 * happens before both streams are closed.
 */
internal fun extWriteObject2File(obj: Serializable, file: File): Boolean {
    var os: FileOutputStream? = null
    var oos: ObjectOutputStream? = null
    return try {
        os = FileOutputStream(file)
        oos = ObjectOutputStream(os)
        oos.writeObject(obj)
        oos.flush()
        true
    } catch (e: Throwable) {
        e.printStackTrace()
        false
    } finally {
        os.closeSafely()
        oos.closeSafely()
    }
}

@Suppress("UNCHECKED_CAST")
internal inline fun <reified T : Serializable> extReadObject(file: File): T? {
    if (!file.exists()) {
        return null
    }

    if (file.isDirectory) {
        return null
    }

    var fis: FileInputStream? = null
    var ois: ObjectInputStream? = null

    return try {
        fis = FileInputStream(file)
        ois = ObjectInputStream(fis)
        val obj = ois.readObject()
        (obj as? Serializable) as? T
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    } finally {
        fis.closeSafely()
        ois.closeSafely()
    }
}

@Deprecated("readObject")
inline fun <reified T : Serializable> extReadObject3(file: File): T? {
    return extReadObject2(file) as? T
}

@Deprecated("readObject")
fun extReadObject2(file: File): Serializable? {
    if (!file.exists()) {
        return null
    }

    if (file.isDirectory) {
        return null
    }

    var fis: FileInputStream? = null
    var ois: ObjectInputStream? = null

    return try {
        fis = FileInputStream(file)
        ois = ObjectInputStream(fis)
        val obj = ois.readObject()
        obj as? Serializable
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    } finally {
        fis.closeSafely()
        ois.closeSafely()
    }

}

/**
 * Any exception from close is ignored, so cleanup in finally blocks cannot throw.
 */
internal fun Closeable?.closeSafely() {
    if (this == null) return
    try {
        close()
    } catch (e: Throwable) {
    }
}

/**
 * The format is always PNG. Success is judged by whether the file exists afterwards, not by the
 * result of compress.
 */
internal fun extWriteBitmap2File(bitmap: Bitmap, quality: Int, file: File): Boolean {
    var fos: BufferedOutputStream? = null
    return try {
        fos = BufferedOutputStream(FileOutputStream(file))
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos)
        fos.flush()
        fos.closeSafely()
        return file.exists()
    } catch (ex: Throwable) {
        ex.printStackTrace()
        false
    } finally {
        try {
            fos?.close()
        } catch (ex: Throwable) {
        }
    }
}

/**
 * Depth-first: children are removed before their directory, because a non-empty directory cannot
 * be deleted. Delete results are not checked.
 */
internal fun extDeleteDirectory(file: File) {
    when {
        file.isDirectory -> file.listFiles()?.forEach { child ->
            extDeleteDirectory(child)
        }
    }
    file.delete()
}

internal fun extDeleteFile(file: File) {
    file.delete()
}
