/*
 * Supplies a value with no arguments, chosen by selector. Most selectors only read a static field
 * and return Unit, false, 0 or an empty list. Four do real work: they build a single-thread
 * executor, a pair of synthesized audio clips, a snapshot of the phrase history, or the Ed25519
 * base point in extended coordinates.
 */
package app.bridge;

import cn.mivirix.app.ShellActivity;
import cn.mivirix.ime.MiviRixImeService;

import app.crypto.Ed25519;
import app.crypto.ExtendedPoint;
import app.crypto.PackManager;

import app.ime.AudioPlayer;
import app.ime.DictionaryRepository;
import app.ime.ImePanelLayout;
import app.ime.PhraseHistory;
import app.ime.TtsSpeaker;

import app.ime.input.ZhInputMethod;

import app.io.UpdateHelper;

import keyboard.EngineStatusCallback;
import keyboard.GestureHintPanel;
import keyboard.InputController;
import keyboard.AssetSource;
import keyboard.KeyboardView;

import java.math.BigInteger;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

/** 按 selector 分派的无参回调。 */
public final class LazyValue implements C.a_2 {

    /**
     * Fixed at construction. Values 0 to 16 have their own cases; any other value falls to the
     * default, which returns Unit.
     */
    public final int selector;

    public LazyValue(int i) {
        this.selector = i;
    }

    @Override
    public final Object a() {
        switch (this.selector) {
            case 0: {
                List list = ShellActivity.sizeLabels;
                return EmptyList.INSTANCE;
            }
            case 1: {
                int i = GestureHintPanel.INITIAL_STATE;
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                int i2 = AssetSource.COUNT;
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                Set set = InputController.punctuation;
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                int i3 = KeyboardView.defaultCount;
                return Boolean.FALSE;
            }
            case 5: {
                int i4 = KeyboardView.defaultCount;
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                int i5 = KeyboardView.defaultCount;
                return EmptyList.INSTANCE;
            }
            case 7: {
                List list = DictionaryRepository.preferredOrder;
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                int i6 = ImePanelLayout.DEFAULT_MODE;
                return 0;
            }
            case 9: {
                // Each call returns a new single-thread executor, so the caller holds it.
                return Executors.newSingleThreadExecutor();
            }
            case 10: {
                AtomicInteger atomicInteger = TtsSpeaker.utteranceCounter;
                return kotlin.Unit.INSTANCE;
            }
            case 11: {
                // The first clip is synthesized from EngineStatusCallback(3). The second comes
                // from SpeechAndViewHelper mode 1 applied over the noise array built below.
                AudioPlayer wav = new AudioPlayer(
                        UpdateHelper.synthesizeClip(new EngineStatusCallback(3)));
                // 固定种子的高斯噪声，每次生成的波形相同
                Random random = new Random(7L);
                double[] noise = new double[2160];
                for (int i11 = 0; i11 < 2160; i11++) {
                    noise[i11] = (random.nextGaussian());
                }
                // Mode 1 of the helper reads this noise array through decayedDelta for each
                // sample.
                short[] buttonWave = UpdateHelper.synthesizeClip(new SpeechAndViewHelper(1, noise));

                // Returned as a two-element list, with the first clip ahead of the noise-based
                // one.
                return ArraysKt.asList(new AudioPlayer[]{wav, new AudioPlayer(buttonWave)});
            }
            case 12: {
                Set keywords = MiviRixImeService.routePaths;
                List list;
                // Entries are read under the PhraseHistory.INSTANCE lock.
                synchronized (PhraseHistory.INSTANCE) {
                    // toList makes a new list, so callers iterate a snapshot that later changes to
                    // phrases do not affect.
                    list = CollectionsKt.toList(PhraseHistory.phrases);
                }
                return list;
            }
            case 13: {
                Set keywords2 = MiviRixImeService.routePaths;
                return kotlin.Unit.INSTANCE;
            }
            case 14: {
                return kotlin.Unit.INSTANCE;
            }
            case 15: {
                BigInteger four = BigInteger.valueOf(4);
                BigInteger five = BigInteger.valueOf(5);

                // 基点的 y = 4/5 (mod P)，再由 y 求出 x
                BigInteger prime = Ed25519.P;
                BigInteger mod = four.multiply(five.modInverse(prime)).mod(prime);
                Intrinsics.checkNotNull(mod);
                // The second argument, 0, picks the sign bit of x. A null result means no x exists
                // for this y, and construction stops.
                BigInteger x = Ed25519.recoverX(mod, 0);
                if (x == null) {
                    throw new IllegalArgumentException("Ed25519 基点不在曲线上");
                }
                BigInteger mod2 = x.multiply(mod).mod(prime);
                Intrinsics.checkNotNullExpressionValue(mod2, "mod(...)");

                // The point is in extended coordinates (X, Y, Z, T), with Z = 1 and T = x·y mod P.
                return new ExtendedPoint(x, mod, Ed25519.ONE, mod2);
            }
            case 16: {
                Object packTypeVersions = PackManager.packTypeVersions;
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Set keywords3 = ZhInputMethod.ignoredSingleLetters;
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
