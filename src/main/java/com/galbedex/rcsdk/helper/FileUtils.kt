package com.galbedex.rcsdk.helper

import java.util.zip.ZipFile

/** Reads inside an upgrade file, a zip archive. A file that is not one reads as empty. */
object FileUtils {
    /** The text of the entry called name (trimmed), or "". */
    fun getFileContent(path: String, name: String): String = try {
        ZipFile(path).use { zip ->
            zip.getEntry(name)?.let { entry -> zip.getInputStream(entry).bufferedReader().readText().trim() } ?: ""
        }
    } catch (e: Exception) {
        ""
    }

    fun listFileNames(path: String): List<String> = try {
        ZipFile(path).use { zip -> zip.entries().toList().map { it.name } }
    } catch (e: Exception) {
        emptyList()
    }
}
