/*
 * Stand-in for the collage library's NumberSlantLayout (com.xiaopo.flying.puzzle, not served),
 * the base of its slant layouts: the layouts of one piece count whose dividers lean. The library
 * has a subclass per piece count; this one class makes any count. Written from its callers
 * (PuzzleUtils, PuzzleLayoutAdapter, which reads the theme through getTheme()).
 */
package com.xiaopo.flying.puzzle.layout.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class NumberSlantLayout extends PuzzleLayout {
    public NumberSlantLayout(int pieceCount, int theme) {
        super(pieceCount, theme, true);
    }

    /** The theme index this layout was made with. */
    public int getTheme() {
        return theme;
    }
}
