/*
 * Stand-in for the collage library's layout lookup (com.xiaopo.flying.puzzle, not served), under
 * the name its caller uses (PuzzleActivity): the slant and straight layouts for a piece count.
 */
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;

public class e {
    /** Every slant theme, then every straight theme, for pieceCount pieces (none outside 1..9). */
    public static ArrayList<PuzzleLayout> a(int pieceCount) {
        ArrayList<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount < 1 || pieceCount >= PuzzleLayout.PLANS.length) {
            return layouts;
        }
        for (int type = 0; type < 2; type++) {
            for (int theme = 0; theme < PuzzleLayout.PLANS[pieceCount].length; theme++) {
                layouts.add(a(type, pieceCount, theme));
            }
        }
        return layouts;
    }

    /** One layout: type 0 is the slant family, 1 the straight one. */
    public static PuzzleLayout a(int type, int pieceCount, int theme) {
        return type == 0 ? new com.xiaopo.flying.puzzle.a.a.b(pieceCount, theme)
                : new com.xiaopo.flying.puzzle.a.b.e(pieceCount, theme);
    }
}
