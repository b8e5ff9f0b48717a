/*
 * Wraps the account endpoints on ApiClient: registration, login, password reset, email
 * verification, device and nickname changes, logout, account deletion and profile reads. Login,
 * reset and verify go through sendRequest, which prepares the client, adds the device value,
 * unwraps the reply and invokes session, then passes the result to ensureConsent. fetchProfile
 * also passes its reply to ensureConsent. Logout and deletion clear the token on client.token and
 * through tokenStore before invoking session.
 */
package app.client

import app.bridge.MultiActionCallable
import app.ime.PrefsAccessor
import org.json.JSONObject

/** 登录、注册、资料等账号操作。 */
class AccountApi(
    private val client: ApiClient,
    private val device: PrefsAccessor,
    private val session: MultiActionCallable,
) {
    /** 是否已登录。 */
    fun isLoggedIn(): Boolean = client.hasToken()

    /** 验证码初始化。 */
    fun fetchCaptcha(): JSONObject = client.request("GET", "/v2/auth/captcha") as? JSONObject ?: JSONObject()

    /**
     * The invite code and the captcha parameter are sent only when they are non-empty, while the
     * consent version is always sent; the reply is ignored.
     */
    fun register(email: String, password: String, inviteCode: String, captchaVerifyParam: String) {
        val body = JSONObject().put("email", email).put("password", password).put("consentVersion", CONSENT_VERSION)
        if (inviteCode.isNotEmpty()) body.put("inviteCode", inviteCode)
        if (captchaVerifyParam.isNotEmpty()) body.put("captchaVerifyParam", captchaVerifyParam)
        client.request("POST", "/v2/auth/register", body)
    }

    fun login(id: String, password: String, replace: String?): JSONObject = try {
        sendRequest("/v2/auth/login", JSONObject().put("id", id).put("password", password).also {
            // replace is added to the body only when it is not null.
            if (replace != null) it.put("replace", replace)
        })
    } catch (e: ApiException) {
        // An invalid_email error is rethrown with the same status, code and body but with a
        // message meant for the user; every other ApiException passes through unchanged.
        if (e.errorCode == "invalid_email") {
            throw ApiException(e.statusCode, e.errorCode, e.body, "邮箱或次方号不对，请检查有没有写错")
        }
        throw e
    }

    fun resetPassword(email: String, code: String, password: String): JSONObject =
        sendRequest("/v2/auth/reset", JSONObject().put("email", email).put("code", code).put("password", password))

    fun removeDevice(id: String) {
        client.request("POST", "/v2/me/devices/remove", JSONObject().put("id", id), auth = true)
    }

    fun updateNickname(nickname: String) {
        // The reply is cast to JSONObject and then discarded, so any other reply type throws
        // ClassCastException.
        client.request("POST", "/v2/me/nickname", JSONObject().put("nickname", nickname), auth = true) as JSONObject
    }

    fun logout() {
        // Any failure of the server call is swallowed, so the local token is still cleared and
        // session is still invoked.
        try {
            client.request("POST", "/v2/auth/logout", auth = true)
        } catch (ignored: Throwable) {}
        client.token = null
        client.tokenStore(null)
        session.invoke()
    }

    fun deleteAccount(password: String) {
        // If this request throws, the token is kept and session is not invoked.
        client.request("POST", "/v2/me/delete", JSONObject().put("password", password), auth = true)
        client.token = null
        client.tokenStore(null)
        session.invoke()
    }

    fun fetchProfile(): JSONObject? {
        // Without a token, no request is made and the result is null.
        if (!client.hasToken()) return null
        return client.request("GET", "/v2/me", auth = true).let { ensureConsent(it as JSONObject) }
    }

    fun verifyEmail(email: String, code: String): JSONObject =
        sendRequest("/v2/auth/verify", JSONObject().put("email", email).put("code", code))

    fun useCard(): JSONObject = client.request("POST", "/v2/me/cards/use", auth = true) as JSONObject

    fun sendRequest(path: String, body: JSONObject): JSONObject {
        client.prepare()
        // The device key is put into the caller's own body object before sending, so that object
        // is changed.
        val response = client.request("POST", path, body.put("device", device.a())) as JSONObject
        val result = client.unwrap(response)
        session.invoke()
        return ensureConsent(result)
    }

    /** 后端要求当前版本协议同意时，签字后返回更新后的 profile。 */
    fun ensureConsent(result: JSONObject): JSONObject {
        // The result is returned unchanged when it has no consent object or its required flag is
        // false or absent. Otherwise CONSENT_VERSION is signed and the server's reply is returned
        // in place of the result.
        val consent = result.optJSONObject("consent") ?: return result
        if (!consent.optBoolean("required")) return result
        return client.request("POST", "/v2/me/consent", JSONObject().put("version", CONSENT_VERSION), auth = true) as JSONObject
    }

    private companion object {
        const val CONSENT_VERSION = "2026-10-05"
    }
}
