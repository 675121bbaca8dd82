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
        min = bar.min;
        max = bar.max;
        marks = bar.showSectionMark;
        sections = bar.sectionCount;
        trackColor = bar.trackColor;
        secondTrackColor = bar.secondTrackColor;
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
        bar.min = min;
        bar.max = max;
        bar.valueSpan = max - min;
        bar.showSectionMark = marks;
        bar.sectionCount = sections;
        bar.sectionLength = bar.trackLength / sections;
        bar.trackColor = trackColor;
        bar.secondTrackColor = secondTrackColor;
        bar.setProgress(bar.progress);
    }
}
