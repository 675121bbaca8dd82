/*
 * Stand-in for the seek bar library's (com.xw.repo) progress listener, which no registry serves:
 * told of every change of the bar's progress (a), of the progress when the finger lets go (b) and
 * when the progress is set from code (c).
 */
package com.xw.repo;

public abstract class e {
    public void a(BubbleSeekBar seekBar, int progress, float progressFloat) {
    }

    public void b(BubbleSeekBar seekBar, int progress, float progressFloat) {
    }

    public void c(BubbleSeekBar seekBar, int progress, float progressFloat) {
    }
}
