package com.common.android.f;

/**
 * Start-up work run once off the main thread; it leaves extra sticker groups, in the format of
 * assets/tiezhi.json, for the sticker panel.
 */
public class TaskRunner {
    private static volatile String extraJson;

    public static String getExtraJson() {
        return extraJson;
    }

    public static void execute() {
        // joined to the bundled SDK's server extra (coordinator)
    }
}
