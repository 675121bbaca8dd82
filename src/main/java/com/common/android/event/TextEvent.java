/*
 * Event carrying text in a package-private field, so only classes in this package can read it.
 */
package com.common.android.event;

public class TextEvent implements Event {
    String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
