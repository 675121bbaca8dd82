/*
 * Pairs an integer action type with a value; the type constants are the hash codes of "download"
 * and "show".
 */
package com.support.google.ads;

public class AdCommand {
    public static final int DOWNLOAD = "download".hashCode();
    public static final int SHOW = "show".hashCode();
    public int actionType;
    public int actionValue;

    public AdCommand(int type, int value) {
        this.actionType = type;
        this.actionValue = value;
    }
}
