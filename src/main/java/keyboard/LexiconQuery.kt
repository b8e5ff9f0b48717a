/*
 * A two-argument callable whose behaviour is chosen by kind, acting on the bound receiver where
 * one is needed. Kind 0 pushes a new cover rectangle and wave shift into a CoveringEffectView and
 * redraws it. Kind 1 fetches up to five lexicon candidates from the server and backs off for a
 * minute after rate limiting. Any other kind orders two strings by Unicode code point.
 */
package keyboard

import android.graphics.RectF
import android.net.Uri
import android.os.SystemClock
import app.blur.CoveringEffectView
import app.client.ApiClient
import app.client.ApiException
import app.client.RateLimiter
import kotlin.jvm.internal.FunctionReference
import org.json.JSONObject

internal class LexiconQuery : FunctionReference, Function2<Any?, Any?, Any?> {
    /** 0：更新覆盖效果；1：在线查询候选词；其他：按码点比较两个字符串。 */
    val kind: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    override fun invoke(arg1: Any?, arg2: Any?): Any {
        when (kind) {
            0 -> {
                val covering = arg1 as RectF
                val bounds = arg2 as Int
                val it = receiver as CoveringEffectView
                it.waveShift = -bounds.toFloat()
                it.coverBounds = covering
                it.refreshEffect(true)
                it.invalidate()
                return Unit
            }

            1 -> {
                val query = arg1 as String
                val mode = arg2 as String
                val it = receiver as RateLimiter
                val now = SystemClock.elapsedRealtime()
                // lastSyncMillis holds an elapsed-realtime deadline; until it passes, no request
                // is sent and an empty list is returned.
                if (now < it.lastSyncMillis) return emptyList<Pair<String, String>>()
                try {
                    val json = it.store.request(
                        method = "GET",
                        path = "/v2/lexicon?q=${Uri.encode(query)}&mode=$mode&limit=5",
                        body = null,
                        auth = false,
                        timeouts = RateLimiter.DEFAULT_TIMEOUTS
                    ) as JSONObject
                    val candidates = json.getJSONArray("candidates")
                    // A missing pinyin field gives an empty string through optString, while a
                    // missing text field throws.
                    return (0 until candidates.length())
                        .map { candidates.getJSONObject(it) }
                        .map { Pair(it.getString("text"), it.optString("pinyin")) }
                } catch (ex: ApiException) {
                    if (ex.statusCode == 429) {
                        // Only HTTP 429 sets the back-off, to 60000 ms from now; other API errors
                        // just return an empty list.
                        it.lastSyncMillis = SystemClock.elapsedRealtime() + 60000
                    }
                    return emptyList<Pair<String, String>>()
                }
            }

            else -> {
                val left = arg1 as String
                val right = arg2 as String
                var leftIndex = 0
                var rightIndex = 0
                while (leftIndex < left.length && rightIndex < right.length) {
                    val leftCodepoint = left.codePointAt(leftIndex)
                    val rightCodepoint = right.codePointAt(rightIndex)
                    // Comparing code points rather than UTF-16 units puts supplementary characters
                    // last: U+1F600 sorts after U+FF01, though its first surrogate 0xD83D is below
                    // 0xFF01.
                    if (leftCodepoint != rightCodepoint) return leftCodepoint.compareTo(rightCodepoint)
                    leftIndex += Character.charCount(leftCodepoint)
                    rightIndex += Character.charCount(rightCodepoint)
                }
                // Once one string runs out, the one with text left sorts later. For example, "a"
                // against "ab" stops with 0 versus 1 chars remaining, so the result is negative.
                return (left.length - leftIndex).compareTo(right.length - rightIndex)
            }
        }
    }
}
