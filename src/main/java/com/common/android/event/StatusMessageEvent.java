/*
 * Event carrying a boolean flag together with a text message.
 */
package com.common.android.event;

public class StatusMessageEvent implements Event {
    public boolean flag;
    public String message;

    public StatusMessageEvent(boolean flag, String message) {
        this.flag = flag;
        this.message = message;
    }
}
