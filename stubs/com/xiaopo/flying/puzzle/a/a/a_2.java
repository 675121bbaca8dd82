/*
 * Stand-in for the collage library's one-area slant layout (com.xiaopo.flying.puzzle, not served):
 * a single area that covers the whole view. Written from its caller (FrameActivity).
 */
package com.xiaopo.flying.puzzle.a.a;

public class a_2 extends b {
    public a_2(int theme) {
        super(1, theme);
    }
}
