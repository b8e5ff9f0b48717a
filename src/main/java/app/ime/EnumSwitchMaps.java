package app.ime;

// Ordinal-to-case tables for switches over these enums.
public abstract class EnumSwitchMaps {
    /**
     * Indexed by ServiceState ordinal and holds 1-based case numbers; any ordinal not listed stays 0. For
     * example, ordinal 2 maps to case 3.
     */
    public static final int[] MODE_SWITCH_MAP;

    static {
        int[] phaseMap = new int[ModelState.values().length];
        try {
            // Each store has its own try, so a failure at one index does not stop the later ones
            // from being filled.
            phaseMap[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            phaseMap[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            phaseMap[3] = 3;
        } catch (NoSuchFieldError e) {}
        int[] modeMap = new int[ServiceState.values().length];
        try {
            modeMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            modeMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            modeMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        MODE_SWITCH_MAP = modeMap;
        int[] stageMap = new int[InterruptReason.values().length];
        try {
            stageMap[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[2] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stageMap[3] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
