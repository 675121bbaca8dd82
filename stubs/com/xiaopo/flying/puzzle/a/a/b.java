/*
 * Stand-in for the collage library's slant layout family (com.xiaopo.flying.puzzle, not served):
 * the layouts of one piece count whose dividers lean. Written from its callers (PuzzleUtils e,
 * PuzzleLayoutAdapter, which reads the theme through h()).
 */
package com.xiaopo.flying.puzzle.a.a;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class b extends PuzzleLayout {
    public b(int pieceCount, int theme) {
        super(pieceCount, theme, true);
    }

    /** The theme index this layout was made with. */
    public int h() {
        return theme;
    }
}
