/*
 * Stand-in for the seek bar library's (com.xw.repo) progress listener, which no registry serves:
 * told of every change of the bar's progress.
 */
package com.xw.repo;

public abstract class e {
    public void a(BubbleSeekBar seekBar, int progress, float progressFloat) {
    }
}
