/*
 * Turns words and text into translations, glosses and word cards through ApiClient, detecting each
 * input's language with LanguageCatalog first. The two batch methods group word indices by
 * language and send one senses request per group through fillSenses, which writes results into a
 * shared array by index, so the output keeps the input's size and order. Single-text lookups go
 * through postWithRequestId and postJson, which stamp a request id and retry once after
 * consent_required. Dictionary part-of-speech labels in English or Chinese are mapped onto
 * PartOfSpeech by prefix.
 */
package app.client

import app.action.Gloss
import app.action.PartOfSpeech
import app.blur.JitterModel
import app.keyboard.spec.LanguageCatalog
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

class TranslationClient(
    val client: ApiClient,
    val consentManager: AccountApi,
    val languageMapper: LanguageCatalog,
) {
    @Throws(ApiException::class)
    fun translateBatch(target: String, words: ArrayList<Pair<String, String?>>): List<Gloss?>? {
        // Returns null, not a list, when there is no token or flags() is not exactly true, so
        // callers must tell this apart from a list of null glosses.
        if (!client.hasToken() || client.flags() != true) return null
        // Slots past the first 20, and words the service leaves out, stay null.
        val glosses = arrayOfNulls<Gloss>(words.size)
        val bySource = LinkedHashMap<String, ArrayList<Int>>()
        // Only the first 20 words are looked up.
        for (i in words.indices.take(20)) {
            val source = languageMapper.detectLanguage(words[i].first)
            // Buckets are keyed by resolved target in first-seen order, so each distinct target
            // gets one senses request.
            bySource.getOrPut(languageMapper.resolveTarget(source, target)) { ArrayList() }.add(i)
        }
        for ((to, indices) in bySource) fillSenses(indices, words, glosses) { array ->
            client.senses(JSONObject().put("to", to).put("words", array))
        }
        return glosses.toList()
    }

    fun translate(text: String, target: String): String {
        val source = languageMapper.detectLanguage(text)
        val resolved = languageMapper.resolveTarget(source, target)
        val body = JSONObject()
            .put("texts", JSONArray().put(text))
            .put("from", source)
            .put("to", resolved)
        val json = postWithRequestId("/v2/translate", body)
        // Only the first translation is returned, matching the single text sent.
        return json.getJSONArray("translations").getString(0)
    }

    @Throws(ApiException::class)
    fun translateList(target: String, words: ArrayList<Pair<String, String?>>): List<Gloss?> {
        val glosses = arrayOfNulls<Gloss>(words.size)
        val byLang = LinkedHashMap<String, ArrayList<Int>>()
        for (i in words.indices) {
            val lang = languageMapper.detectLanguage(words[i].first)
            // Here all words are used and grouped by detected source, which is sent as context
            // while the target stays the same for every group.
            byLang.getOrPut(lang) { ArrayList() }.add(i)
        }
        for ((from, indices) in byLang) fillSenses(indices, words, glosses) { array ->
            client.senses(JSONObject().put("to", target).put("words", array).put("context", from))
        }
        return glosses.toList()
    }

    /**
     * Fills glosses in place at the given indices; request receives the words array and must
     * return an object whose glosses array lines up by position.
     */
    fun fillSenses(
        indices: List<Int>, words: ArrayList<Pair<String, String?>>, glosses: Array<Gloss?>,
        request: (JSONArray) -> JSONObject,
    ) {
        // Words longer than 32 characters go in a separate request, so that a
        // rejection of that request leaves only those words without a gloss.
        val (ok, long) = indices.partition { words[it].first.length <= 32 }
        for (group in listOf(ok, long)) {
            if (group.isEmpty()) continue
            val wordsArr = JSONArray()
            for (i in group) {
                val entry = JSONObject().put("word", words[i].first)
                // A reading over 64 characters is left out rather than cut short; the word itself
                // is still sent.
                words[i].second?.takeIf { it.length <= 64 }?.let {
                    entry.put("reading", it)
                }
                wordsArr.put(entry)
            }
            val arr = try {
                request(wordsArr).getJSONArray("glosses")
            } catch (error: ApiException) {
                // An invalid_request for the long words is skipped; any other error is rethrown.
                if (group === ok || error.errorCode != "invalid_request") throw error
                continue
            }
            // The j-th returned entry belongs to group[j]: for group [0, 3, 5], arr[1] fills
            // glosses[3]. A missing or non-object entry leaves null.
            for ((j, i) in group.withIndex()) {
                val gloss = arr.optJSONObject(j)
                glosses[i] = gloss?.let {
                    Gloss(it.getString("gloss"), toPartOfSpeech(it.optString("pos")), null, 8)
                }
            }
        }
    }

    // Maps an English or Chinese dictionary label such as "adj." or "名" to a part of speech by its prefix.
    private fun toPartOfSpeech(raw: String): PartOfSpeech? {
        // " Adj. " normalizes to "adj", and a blank label returns null.
        val pos = raw.trim().lowercase(Locale.ROOT).removeSuffix(".")
        if (pos.isEmpty()) return null
        fun startsWithAny(vararg prefixes: String) = prefixes.any { pos.startsWith(it) }
        // Branch order settles overlaps: "num" and "int" match FUNCTION before the "n" noun rule
        // can, and a lone "a" counts as an adjective.
        return when {
            startsWithAny(
                "num", "pron", "prep", "conj", "art", "int", "det", "part", "classifier", "measure",
                "代", "介", "连", "助", "叹", "数", "量",
            ) -> PartOfSpeech.FUNCTION
            startsWithAny("abbr", "acronym", "缩") -> PartOfSpeech.ABBREVIATION
            startsWithAny("adj") || pos == "a" || startsWithAny("形") -> PartOfSpeech.ADJECTIVE
            startsWithAny("adv", "副") -> PartOfSpeech.ADVERB
            startsWithAny("v", "aux", "modal", "动") -> PartOfSpeech.VERB
            startsWithAny("n", "名") -> PartOfSpeech.NOUN
            else -> null
        }
    }

    @Throws(ApiException::class)
    fun lookupWordCard(word: String, target: String): JitterModel {
        val source = languageMapper.detectLanguage(word)
        val resolved = languageMapper.resolveTarget(source, target)
        val body = JSONObject()
            .put("text", word)
            .put("from", source)
            .put("to", resolved)
        val json = postWithRequestId("/v2/word-card", body)

        val senses = json.getJSONArray("senses")
        // Each sense gives a card with its definitions; the examples and synonyms
        // of all senses are pooled.
        val items = (0 until senses.length()).map { senses.getJSONObject(it) }
        return JitterModel(
            items.map { sense ->
                val pos = sense.optString("pos")
                // A sense without definitions throws here, while missing examples or synonyms just
                // add nothing.
                val definitions = sense.getJSONArray("definitions")
                TitledList(pos, ArrayList((0 until definitions.length()).map { definitions.getString(it) }))
            },
            items.flatMap { sense ->
                val examples = sense.optJSONArray("examples") ?: JSONArray()
                (0 until examples.length()).map { examples.getJSONObject(it) }.map { example ->
                    StringPair(example.getString("source"), example.getString("translation"))
                }
            },
            items.flatMap { sense ->
                val synonyms = sense.optJSONArray("synonyms")
                synonyms?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()
            }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(8),
        )
    }

    fun postWithRequestId(path: String, body: JSONObject): JSONObject {
        // The id goes into the caller's body object, so the consent retry in postJson resends the
        // same requestId.
        body.put("requestId", UUID.randomUUID().toString())
        return postJson(path, body, ApiClient.defaultTimeouts)
    }

    fun postJson(path: String, body: JSONObject, timeouts: Timeouts): JSONObject {
        try {
            return client.request("POST", path, body, auth = true, timeouts = timeouts) as JSONObject
        } catch (error: ApiException) {
            // Only consent_required leads to fetchProfile and a single repeat of the request; any
            // other error, or a second failure, propagates.
            if (error.errorCode != "consent_required") throw error
            consentManager.fetchProfile()
            return client.request("POST", path, body, auth = true, timeouts = timeouts) as JSONObject
        }
    }

    companion object {
        @JvmField val timeouts = Timeouts(3_000, 5_000)
    }
}
