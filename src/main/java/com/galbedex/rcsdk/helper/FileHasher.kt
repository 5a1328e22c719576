package com.galbedex.rcsdk.helper

import java.io.File
import java.security.MessageDigest

object FileHasher {
    /** The file's MD5 as 32 lower-case hex digits, or null when it cannot be read. */
    fun md5(file: File): String? = try {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        digest.digest().joinToString("") { String.format("%02x", it) }
    } catch (e: Exception) {
        null
    }
}
