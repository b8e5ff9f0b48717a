/*
 * Runs one of two background jobs chosen by kind, with inputs passed as five untyped slots that
 * are cast per kind. Kind 0 fetches a gloss and readings through the InputController's service and
 * posts the result to the UI handler. Kind 1 waits for a speech recognizer, then feeds audio
 * chunks from the session queue into a stream. Changed partial text goes to one callback and the
 * final text to another, and an empty chunk ends the session.
 */
package keyboard

import app.action.Gloss
import app.bridge.ImeCallback
import voice.Recognizer
import voice.RecordingSession
import voice.TextNormalizer

internal class RecognitionRunnable : Runnable {
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val fifth: Any?

    /** 0：查询释义后回主线程更新；1：流式语音识别。 */
    val kind: Int

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int,
    ) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override fun run() {
        when (kind) {
            0 -> {
                val value = first as Gloss?
                val self = second as InputController
                val key = third as String
                val pinyin = fourth as String
                val word = fifth as String?
                val cachedGloss = value ?: self.service.gloss(key, pinyin, word)
                val entries = self.service.readings(key, pinyin, word)
                // A message is set only when no readings came back and the controller is enabled.
                // It prompts sign-in when not visible and shows a loading note otherwise.
                val queryError = if (entries.isEmpty() && self.enabled) {
                    if (!self.visible) "登录后可看更多释义和例句" else "正在查释义…"
                } else {
                    null
                }
                self.uiHandler.post(ResultUpdate(self, key, cachedGloss, entries, queryError, word))
            }

            else -> {
                val recognizer = first as Recognizer
                val session = second as RecordingSession
                val onError = third as ImeCallback
                val onPartial = fourth as ImeCallback
                val onFinal = fifth as ImeCallback
                // This polls every 30 ms until a recognizer exists or loading has failed.
                while (recognizer.recognizer == null && !recognizer.loadFailed) {
                    Thread.sleep(30)
                }
                val localRecognizer = synchronized(recognizer) {
                    // Reading the recognizer and raising activeCount in one locked block means the
                    // count covers exactly the runs that got a recognizer; the final branch lowers
                    // it under the same lock.
                    recognizer.recognizer?.also { recognizer.activeCount++ }
                }
                if (localRecognizer == null) {
                    session.active = false
                    session.deadlineMillis = 0L
                    session.finished = true
                    onError.invoke("语音模型加载失败")
                    return
                }
                val stream = localRecognizer.createStream()
                var previousText = ""
                while (true) {
                    val chunk = session.queue.take() as FloatArray
                    val isFinal = chunk.isEmpty()
                    if (isFinal) {
                        // 10560 zero samples at 16000 Hz add 0.66 s of silence before input is
                        // closed, and all remaining frames are then decoded.
                        stream.acceptWaveform(FloatArray(10560), 16000)
                        stream.inputFinished()
                        while (localRecognizer.isReady(stream)) {
                            localRecognizer.decode(stream)
                        }
                        val text = localRecognizer.getResult(stream).text
                        stream.release()
                        synchronized(recognizer) {
                            recognizer.activeCount--
                        }
                        // A session already marked finished gets no final callback, but the stream
                        // is still released and the count still lowered.
                        if (!session.finished) {
                            onFinal.invoke(TextNormalizer.normalizeText(text))
                        }
                        session.finished = true
                        return
                    }
                    stream.acceptWaveform(chunk, 16000)
                    while (localRecognizer.isReady(stream)) {
                        localRecognizer.decode(stream)
                    }
                    if (!session.stopRequested) {
                        val text = localRecognizer.getResult(stream).text
                        // previousText holds the raw text, so the partial callback fires only when
                        // the recognizer output itself changes; stopRequested suppresses partials
                        // while decoding goes on.
                        if (text != previousText) {
                            onPartial.invoke(TextNormalizer.normalizeText(text))
                            previousText = text
                        }
                    }
                }
            }
        }
    }
}
