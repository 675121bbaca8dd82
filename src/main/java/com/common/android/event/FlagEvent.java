/*
 * Event carrying a single boolean flag in a public field.
 */
package com.common.android.event;

public class FlagEvent implements Event {
    public boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
