/*
 * Stand-in for the collage library's OneSlantLayout (com.xiaopo.flying.puzzle, not served): the
 * one-area slant layout, a single area that covers the whole view. Written from its caller
 * (FrameActivity).
 */
package com.xiaopo.flying.puzzle.layout.slant;

public class OneSlantLayout extends NumberSlantLayout {
    public OneSlantLayout(int theme) {
        super(1, theme);
    }
}
