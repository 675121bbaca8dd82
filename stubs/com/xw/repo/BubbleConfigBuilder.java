/*
 * Stand-in for the seek bar library's BubbleConfigBuilder (com.xw.repo), which no registry serves:
 * got from BubbleSeekBar.getConfigBuilder(), it sets the range, max(..) and min(..), the section
 * marks, showSectionMark() and sectionCount(..), and the track's colours right trackColor(..) and
 * left secondTrackColor(..) of the thumb; then build() applies them to the bar. Only the members
 * the app calls.
 */
package com.xw.repo;

public class BubbleConfigBuilder {
    private final BubbleSeekBar bar;
    private float min, max;
    private boolean marks;
    private int sections, trackColor, secondTrackColor;

    BubbleConfigBuilder(BubbleSeekBar bar) {
        this.bar = bar;
        min = bar.a;
        max = bar.b_3;
        marks = bar.o;
        sections = bar.n;
        trackColor = bar.k;
        secondTrackColor = bar.l;
    }

    public BubbleConfigBuilder showSectionMark() {
        marks = true;
        return this;
    }

    public BubbleConfigBuilder sectionCount(int sections) {
        this.sections = sections;
        return this;
    }

    public BubbleConfigBuilder trackColor(int color) {
        trackColor = color;
        return this;
    }

    public BubbleConfigBuilder secondTrackColor(int color) {
        secondTrackColor = color;
        return this;
    }

    public BubbleConfigBuilder max(float max) {
        this.max = max;
        return this;
    }

    public BubbleConfigBuilder min(float min) {
        this.min = min;
        return this;
    }

    public void build() {
        bar.a = min;
        bar.b_3 = max;
        bar.K = max - min;
        bar.o = marks;
        bar.n = sections;
        bar.O = bar.N / sections;
        bar.k = trackColor;
        bar.l = secondTrackColor;
        bar.setProgress(bar.c);
    }
}
