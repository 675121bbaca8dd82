/*
 * Event with an untyped payload and no constructor, so the payload is set after creation.
 */
package com.common.android.event;

public class PayloadEvent implements Event {
    public Object payload;
}
