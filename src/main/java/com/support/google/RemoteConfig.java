package com.support.google;

import android.content.Context;

import org.json.JSONObject;

/**
 * A remote-config module (com.support.firebase.Config, loaded by name when present), created
 * with the config's "remoteConfig" defaults.
 */
public abstract class RemoteConfig {
    public abstract void create(Context context, JSONObject defaults);
}
