package app.emoji;

/** 面板当前所在的模式：null = 快捷按钮网格。 */
public enum PanelMode { KEYBOARD, THEME }
