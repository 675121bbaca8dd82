/*
 * Stand-in for the collage library's straight layout family (com.xiaopo.flying.puzzle, not
 * served): the layouts of one piece count in straight rows and columns. Written from its callers
 * (PuzzleUtils e, PuzzleLayoutAdapter, which reads the theme through h()).
 */
package com.xiaopo.flying.puzzle.a.b;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class e extends PuzzleLayout {
    public e(int pieceCount, int theme) {
        super(pieceCount, theme, false);
    }

    /** The theme index this layout was made with. */
    public int h() {
        return theme;
    }
}
