/*
 * Holds one quick-panel tile: an icon id, a label, an optional state source (null means no on/off
 * state) and the tap callback.
 */
package app.emoji;

import C.a_2;

/** 一个快捷格：id 用于绘制图标，action 提供开关状态，onTap 为点击动作。 */
public final class ToolItem {
    public final String id;
    public final String label;
    public final MenuActions action;
    public final a_2 onTap;

    public ToolItem(String id, String label, MenuActions action, a_2 onTap) {
        this.id = id;
        this.label = label;
        this.action = action;
        this.onTap = onTap;
    }
}
