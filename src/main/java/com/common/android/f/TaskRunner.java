package com.common.android.f;

import com.android.client.AndroidSdk;

/**
 * Start-up work run once off the main thread: it waits for the bundled SDK's first server answer
 * and keeps its extra sticker groups, in the format of assets/tiezhi.json, for the sticker panel.
 */
public class TaskRunner {
    /** A minute, in 100 ms steps: the SDK starts with the first screen. */
    private static final int WAIT_STEPS = 600;
    private static volatile String extraJson;

    public static String getExtraJson() {
        return extraJson;
    }

    public static void execute() {
        for (int i = 0; i < WAIT_STEPS && AndroidSdk.getExtraData() == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        extraJson = AndroidSdk.getExtraData();
    }
}
