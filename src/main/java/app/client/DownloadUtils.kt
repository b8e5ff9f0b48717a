/*
 * Downloads a file to disk with resume support and a SHA-256 check, and turns failures into an
 * ApiException or readable text. downloadFile first returns a destination that already matches the
 * expected size and hash. Otherwise it writes into a part file named after the hash, asks for the
 * remaining range, hashes the old and new bytes together, and renames the part file into place
 * only when both size and hash match. fetchText is a plain GET that returns the body as UTF-8
 * text.
 */
@file:JvmName("DownloadUtils")

package app.client

import app.action.StackTraceUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.security.MessageDigest
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import org.json.JSONObject

// 文件下载：断点续传 + 边下边算 sha256。

internal fun networkError(e: IOException): ApiException {
    // Timeouts map to "timeout", TLS handshake or peer verification failures map to "tls", and
    // every other IOException maps to "offline".
    val kind = when (e) {
        is SocketTimeoutException -> "timeout"
        is SSLHandshakeException, is SSLPeerUnverifiedException -> "tls"
        else -> "offline"
    }
    // Status 0 marks that no HTTP reply was received.
    return ApiException(0, "network", JSONObject().put("cause", e.javaClass.simpleName).put("kind", kind))
}

internal fun describeError(e: Throwable): String =
    if (e is ApiException) {
        // For example, status 0, code network and cause SocketTimeoutException give "0 network
        // (SocketTimeoutException)"; with no cause the parentheses are left out.
        val cause = e.body.optString("cause").let { if (it.isEmpty()) "" else " ($it)" }
        "${e.statusCode} ${e.errorCode}$cause"
    } else StackTraceUtil.describeThrowable(e, 200)

/**
 * Feeds the stream into digest in 64 KiB chunks until end of stream; the caller opens and closes
 * the stream.
 */
internal fun digestStream(stream: FileInputStream, digest: MessageDigest) {
    val buffer = ByteArray(64 * 1024)
    val total = maxOf(0L, 1L)
    var read = 0L
    var part: Int
    var digested = -1
    while (stream.read(buffer).also { part = it } >= 0) {
        digest.update(buffer, 0, part)
        read += part
        val percent = minOf(100, (read * 100 / total).toInt())
        if (percent != digested) digested = percent
    }
}

internal fun downloadFile(
    url: String,
    expectedSize: Long,
    sha256: String,
    destination: File,
    onProgress: (Int) -> Unit,
): File {
    // A destination that already matches size and hash is returned at once, with progress reported
    // as 100.
    verifyExisting(destination, expectedSize, sha256)
        ?.let { onProgress(100); return it }
    val partial = partFile(destination, sha256)
    val stale = partFile(destination, sha256)
    destination.parentFile?.listFiles(PartFileFilter(destination, stale))?.forEach { it.delete() }
    // A part file already at or above the expected size is dropped, so a Range request is made
    // only for a strictly shorter prefix.
    if (partial.length() >= expectedSize) {
        partial.delete()
    }
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 8000
        readTimeout = 15000
    }
    try {
        val resumeFrom = partial.length()
        // The Range header must be set before responseCode is first read, because that read opens
        // the connection. For a 400-byte part file the header asks for bytes=400-.
        if (resumeFrom > 0) connection.setRequestProperty("Range", "bytes=$resumeFrom-")
        // Resuming needs both an existing part file and a 206 reply. A 200 reply means the full
        // body is coming, so the part file is overwritten from the start and the count restarts at
        // 0.
        val resuming = resumeFrom > 0 && connection.responseCode == HttpURLConnection.HTTP_PARTIAL
        if (!resuming && connection.responseCode != HttpURLConnection.HTTP_OK) {
            // 416：续传范围无效，作废部分文件。
            if (connection.responseCode == 416) partial.delete()
            throw FailureException("下载失败（${connection.responseCode}）")
        }
        val digest = MessageDigest.getInstance("SHA-256")
        // On resume, the bytes already on disk are hashed first so the digest covers the whole
        // file and not just the new tail.
        if (resuming) partial.inputStream().use { digestStream(it, digest) }
        FileOutputStream(partial, resuming).use { output ->
            val input = connection.inputStream
            input.use { source ->
                var downloaded = if (resuming) resumeFrom else 0L
                val buffer = ByteArray(64 * 1024)
                var percent = -1
                var read: Int
                while (source.read(buffer).also { read = it } >= 0) {
                    output.write(buffer, 0, read)
                    digest.update(buffer, 0, read)
                    downloaded += read
                    // Progress is measured against the expected size, with the divisor kept at 1
                    // or more and the value capped at 100. For example, 250 of 1000 bytes gives
                    // 25, and onProgress fires only when the whole percent changes.
                    val value = minOf(100, (downloaded * 100 / maxOf(expectedSize, 1L)).toInt())
                    if (value != percent) {
                        percent = value
                        onProgress(value)
                    }
                }
            }
        }
        // The digest is written as lowercase hex, so sha256 must be given in lowercase to match.
        val actual = digest.digest().joinToString("") { "%02x".format(it) }
        // A wrong size or hash deletes the part file, so the next attempt starts over instead of
        // resuming from bad bytes.
        if (partial.length() != expectedSize || actual != sha256) {
            partial.delete()
            throw FailureException("文件校验失败")
        }
        // The old destination is removed first so the rename does not meet an existing file; a
        // failed rename throws IllegalStateException.
        destination.delete()
        check(partial.renameTo(destination)) { "rename ${partial.name} failed" }
        return destination
    } finally {
        // The connection is closed both on success and when any error is thrown.
        connection.disconnect()
    }
}

/** 部分文件按 sha256 前缀命名。 */
internal fun partFile(destination: File, sha256: String) =
    File(destination.parentFile, "${destination.name}.${sha256.take(16)}.part")

/** 大小与 sha256 都对才直接用；大小对但哈希不对就删掉。 */
internal fun verifyExisting(destination: File, expectedSize: Long, sha256: String): File? {
    // A destination whose length differs from the expected size returns null without being hashed.
    if (destination.length() != expectedSize) return null
    if (fileSha256(destination) == sha256) return destination
    // A file with the right size but the wrong hash is deleted so it will be downloaded again.
    destination.delete()
    return null
}

internal fun fileSha256(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    file.inputStream().use { digestStream(it, digest) }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

internal fun fetchText(url: String): String {
    val connection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 8000
        readTimeout = 15000
    }
    try {
        // Any status other than 200 throws, with the status code in the message.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw FailureException("下载失败（${connection.responseCode}）")
        }
        // The whole body is read into memory before being decoded.
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    } finally {
        connection.disconnect()
    }
}
