/*
 * Creates and deletes JPEG temp files under a named folder, imageDir by default, inside the app
 * cache directory. Creation goes through getOrCreateCacheDir so the folder exists before
 * File.createTempFile is called, and clearCache removes the whole folder.
 */
package com.syvonex.player.core.util

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageFileHelper {


    @Throws(IOException::class)
    fun createImageFile(context: Context, simpleDateFormat: SimpleDateFormat): File {
        val name = ".jpg"
        val tempFilePrefix = "IMG_" +
                simpleDateFormat.format(Date()) +
                "_"
        return createTempFileIn(getOrCreateCacheDir(context), tempFilePrefix, name)
    }

    @Throws(IOException::class)
    fun createTempUri(fileDir: File, prefix: String, extension: String): Uri {
        return Uri.fromFile(createTempFileIn(fileDir, prefix, extension))
    }


    fun createMergedImageFile(context: Context): File {
        return createTempFileIn(getOrCreateCacheDir(context),
                                "merged" + System.nanoTime(),
                                ".jpg")

    }

    private fun createTempFileIn(fileDir: File, prefix: String, extension: String): File {
        return File.createTempFile(prefix, extension, fileDir)
    }

    fun getOrCreateCacheDir(context: Context, dirName: String = "imageDir"): File {
        val imageDir = File(context.cacheDir, dirName)
        if (!imageDir.exists())
            // The mkdir result is not checked; if creation fails, the later createTempFile call
            // throws IOException.
            imageDir.mkdir()
        return imageDir
    }

    fun clearCache(context: Context?, exceptionLogger: ExceptionLogger): Boolean {
        return deleteCacheFolder(context, exceptionLogger)
    }

    /**
     * Returns true when the folder is absent or deletion throws nothing, and false for a null
     * context or a thrown error, which is also reported wrapped in IllegalStateException.
     */
    fun deleteCacheFolder(context: Context?, exceptionLogger: ExceptionLogger, cacheDir: String = "imageDir"): Boolean {
        if (context != null) {
            val dir = File(context.cacheDir, cacheDir)
            if (dir.exists()) {
                try {
                    dir.deleteRecursively()
                } catch (e: Throwable) {
                    exceptionLogger.reportException(IllegalStateException("Can't delete <$cacheDir> cache folder", e))
                    e.printStackTrace()
                    return false
                }
            }
            return true
        }
        return false
    }
}
