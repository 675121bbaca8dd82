package com.android.client;

import android.app.Activity;
import android.os.Bundle;

/**
 * Test screen that hands its lifecycle to AndroidSdk as the app's BaseActivity does (the app's
 * screens are not in this build yet).
 */
public class SdkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSdk.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }
}
