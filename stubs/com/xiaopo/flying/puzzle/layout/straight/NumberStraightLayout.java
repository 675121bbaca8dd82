/*
 * Stand-in for the collage library's NumberStraightLayout (com.xiaopo.flying.puzzle, not served),
 * the base of its straight layouts: the layouts of one piece count in straight rows and columns.
 * The library has a subclass per piece count; this one class makes any count. Written from its
 * callers (PuzzleUtils, PuzzleLayoutAdapter, which reads the theme through getTheme()).
 */
package com.xiaopo.flying.puzzle.layout.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class NumberStraightLayout extends PuzzleLayout {
    public NumberStraightLayout(int pieceCount, int theme) {
        super(pieceCount, theme, false);
    }

    /** The theme index this layout was made with. */
    public int getTheme() {
        return theme;
    }
}
