/*
 * Lists the fixed action names, built once by Kotlin's setOf, which keeps the listed order when
 * the set is iterated.
 */
package app.action;

/**
 * 已知 action 名集合。
 */
public abstract class KnownActions {
    public static final java.util.Set<String> knownActions = kotlin.collections.SetsKt.setOf(new String[]{"input", "inputAlt", "space", "enter", "backspace", "shift", "switchSlot", "switchLanguage", "openPanel", "popup", "voice", "t9Key", "t9Separator", "reset", "copyAll"});
}
