package app.client

import org.json.JSONObject
import org.json.JSONTokener
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * JSON client of the project's API. Tokens are read from tokenFile ("access\nrefresh") and saved
 * through tokenStore; an auth request that gets 401 refreshes the tokens once and is retried.
 * flags answers whether cloud glosses may be asked for.
 */
class ApiClient(
    tokenFile: I.EncryptedFile,
    @JvmField val tokenStore: Function1<Tokens?, *>,
    @JvmField val flags: Function0<*>,
) {
    val baseUrl: String = server("https://api.example")

    @Volatile
    var token: Tokens? = tokenFile.read()?.toString(Charsets.UTF_8)?.split('\n')
        ?.takeIf { it.size == 2 }?.let { Tokens(it[0], it[1]) }

    /** Run after new tokens are stored (sign-in or refresh). */
    @JvmField
    @Volatile
    var refreshHandler: Function0<*>? = null

    private val lock = Any()

    /** Bumped by prepare(), so a refresh begun for the old session does not store its tokens. */
    private var generation = 0

    fun isConfigured(): Boolean = baseUrl.isNotBlank()

    fun hasToken(): Boolean = token != null

    /** Called before a sign-in: a refresh still in flight for the old tokens is discarded. */
    fun prepare() {
        synchronized(lock) { generation++ }
    }

    /** Stores the tokens of a sign-in reply and returns its profile. */
    fun unwrap(response: JSONObject): JSONObject {
        store(Tokens(response.getString("accessToken"), response.getString("refreshToken")))
        return response.getJSONObject("profile")
    }

    fun senses(body: JSONObject): JSONObject =
        request("POST", "/v2/gloss", body, auth = true, timeouts = TranslationClient.timeouts) as JSONObject

    fun request(
        method: String,
        path: String,
        body: JSONObject? = null,
        auth: Boolean = false,
        timeouts: Timeouts = defaultTimeouts,
    ): Any? {
        if (!auth) return send(method, path, body, null, timeouts)
        val tokens = token ?: throw ApiException(401, "not_signed_in", JSONObject())
        try {
            return send(method, path, body, tokens.accessToken, timeouts)
        } catch (e: ApiException) {
            if (e.statusCode != 401) throw e
            val fresh = refresh(tokens) ?: throw e
            return send(method, path, body, fresh.accessToken, timeouts)
        }
    }

    /** Returns the new tokens, or null when the refresh token was refused (the session ends). */
    private fun refresh(used: Tokens): Tokens? {
        val started: Int
        synchronized(lock) {
            // Another thread may have refreshed while this request was out.
            token?.let { if (it != used) return it }
            started = generation
        }
        val reply = try {
            send("POST", "/v2/auth/refresh", JSONObject().put("refreshToken", used.refreshToken), null, defaultTimeouts) as JSONObject
        } catch (e: ApiException) {
            if (e.statusCode != 401) throw e
            synchronized(lock) {
                if (started == generation && token == used) {
                    token = null
                    tokenStore(null)
                }
            }
            return null
        }
        val fresh = Tokens(reply.getString("accessToken"), reply.getString("refreshToken"))
        synchronized(lock) {
            if (started != generation) return token
            store(fresh)
        }
        return fresh
    }

    private fun store(tokens: Tokens) {
        tokenStore(tokens)
        token = tokens
        refreshHandler?.invoke()
    }

    private fun send(method: String, path: String, body: JSONObject?, access: String?, timeouts: Timeouts): Any? {
        try {
            val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = timeouts.connectMs
                connection.readTimeout = timeouts.readMs
                connection.setRequestProperty("Accept", "application/json")
                if (access != null) connection.setRequestProperty("Authorization", "Bearer $access")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                }
                val status = connection.responseCode
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                val value = runCatching { if (text.isBlank()) null else JSONTokener(text).nextValue() }.getOrNull()
                if (status in 200..299) return value
                // An error reply names its code in "error"; without one the code is "http_<status>".
                val error = value as? JSONObject ?: JSONObject()
                throw ApiException(status, error.optString("error").ifEmpty { "http_$status" }, error)
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw networkError(e)
        }
    }

    companion object {
        @JvmField
        val defaultTimeouts = Timeouts(8000, 15000)

        /**
         * The one server setting: when the system property "mivirix.server" is set (for example
         * "http://127.0.0.1:8080"), it replaces the scheme and host of every server URL the code
         * names (API, pack downloads, update check); the path is kept.
         */
        @JvmStatic
        fun server(url: String): String {
            val base = System.getProperty("mivirix.server")?.trimEnd('/')
            if (base.isNullOrEmpty()) return url
            val rest = url.substringAfter("://")
            val slash = rest.indexOf('/')
            return if (slash < 0) base else base + rest.substring(slash)
        }
    }
}
