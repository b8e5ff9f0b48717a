/*
 * Keeps a local cache of the notices array fetched from /v2/notices and reads it back, along with
 * a file of numeric ids. syncNotices wraps fetchNotices, logs whether the cache changed or the
 * fetch failed, and then hands the result or the exception to the caller. Both read methods
 * swallow read and parse errors and return an empty array or set instead.
 */
package app.client

import app.ime.EventLogger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/** 拉取通知并缓存到本地文件，另可读取本地保存的通知 id。 */
class NoticeSync(
    val client: ApiClient,
    val noticesFile: File,
    val idsFile: File,
) {
    @JvmField var lastSyncTime: Long? = null

    fun fetchNotices(installId: String): Boolean {
        val body = JSONObject().put("installId", installId)
        val json = (try {
            client.request("POST", "/v2/notices", body, auth = client.hasToken())
        } catch (error: ApiException) {
            // On 401, retry once with the default auth setting.
            if (error.statusCode != 401) throw error
            client.request("POST", "/v2/notices", body)
        }) as JSONObject
        val notices = json.getJSONArray("notices").toString()
        // A missing or unreadable cache reads as null, so the first successful fetch always writes
        // the file and returns true. Text identical to the stored copy returns false without
        // touching the file.
        val current = runCatching { noticesFile.readText() }.getOrNull()
        if (notices == current) return false
        // Write to a temporary file, then move it over the old one atomically.
        val tmp = File(noticesFile.path + ".tmp")
        tmp.writeText(notices)
        Files.move(tmp.toPath(), noticesFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        return true
    }

    fun readNotices(): JSONArray = runCatching { JSONArray(noticesFile.readText()) }.getOrNull() ?: JSONArray()

    /**
     * Lines that do not parse as a Long are dropped and duplicates collapse; any read failure
     * gives an empty set.
     */
    fun readIds(): Set<Long> = runCatching { idsFile.readLines().mapNotNull { it.toLongOrNull() }.toSet() }.getOrDefault(emptySet())

    fun syncNotices(installId: String): Boolean {
        val fetched = runCatching { fetchNotices(installId) }
        fetched.onSuccess {
            EventLogger.log("notices", if (it) "收件箱拉到更新" else "收件箱没有变化")
        }.onFailure { EventLogger.log("notices", "收件箱拉取失败 ${describeError(it)}") }
        // After logging, the failure is rethrown unchanged, so callers still see fetch errors.
        return fetched.getOrThrow()
    }
}
