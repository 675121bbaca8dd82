/*
 * Event that carries no fields at all.
 */
package com.common.android.event;

public class EmptyEvent implements Event {

}
