/*
 * Stand-in for the collage library's PuzzleUtils (com.xiaopo.flying.puzzle, not served): the
 * slant and straight layouts for a piece count, as its caller (PuzzleActivity) looks them up.
 */
package com.xiaopo.flying.puzzle;

import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout;
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout;

import java.util.ArrayList;

public class PuzzleUtils {
    /** Every slant theme, then every straight theme, for pieceCount pieces (none outside 1..9). */
    public static ArrayList<PuzzleLayout> getPuzzleLayouts(int pieceCount) {
        ArrayList<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount < 1 || pieceCount >= PuzzleLayout.PLANS.length) {
            return layouts;
        }
        for (int type = 0; type < 2; type++) {
            for (int theme = 0; theme < PuzzleLayout.PLANS[pieceCount].length; theme++) {
                layouts.add(getPuzzleLayout(type, pieceCount, theme));
            }
        }
        return layouts;
    }

    /** One layout: type 0 is the slant family, 1 the straight one. */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceCount, int theme) {
        return type == 0 ? new NumberSlantLayout(pieceCount, theme)
                : new NumberStraightLayout(pieceCount, theme);
    }
}
