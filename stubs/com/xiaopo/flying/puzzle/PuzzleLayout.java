/*
 * Stand-in for the collage library's PuzzleLayout (com.xiaopo.flying.puzzle), which no registry
 * serves: the areas of a collage, as convex quads in units of the view (0..1), laid out in rows.
 * Written from its callers (PuzzleActivity, PuzzleLayoutAdapter, PuzzleView); only the members
 * they use, under the names they call.
 */
package com.xiaopo.flying.puzzle;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {
    /**
     * The layout sets per piece count (the index) and theme: each plan gives the number of pieces
     * in each row, top to bottom.
     */
    protected static final String[][] PLANS = {
            {},
            {"1"},
            {"2", "11"},
            {"3", "111", "12", "21"},
            {"22", "13", "31", "4"},
            {"23", "32", "122", "212", "221"},
            {"33", "222", "123", "321"},
            {"34", "43", "223", "232", "322"},
            {"44", "233", "323", "332", "2222"},
            {"333", "234", "432"},
    };

    /** Each area's corners: left-top, right-top, right-bottom, left-bottom. */
    final List<PointF[]> areas = new ArrayList<>();
    protected final int theme;

    /** The layout of the given theme for pieceCount pieces; slant dividers lean across the rows and columns. */
    protected PuzzleLayout(int pieceCount, int theme, boolean slant) {
        this.theme = theme;
        String[] plans = PLANS[pieceCount];
        String rows = plans[theme % plans.length];
        int rowCount = rows.length();
        float dy = slant ? 0.25f / rowCount : 0;
        for (int i = 0; i < rowCount; i++) {
            PointF lt = new PointF(0, edge(i, rowCount, -dy));
            PointF rt = new PointF(1, edge(i, rowCount, dy));
            PointF lb = new PointF(0, edge(i + 1, rowCount, -dy));
            PointF rb = new PointF(1, edge(i + 1, rowCount, dy));
            int columns = rows.charAt(i) - '0';
            float dx = slant ? 0.25f / columns : 0;
            for (int j = 0; j < columns; j++) {
                areas.add(new PointF[]{
                        along(lt, rt, edge(j, columns, dx)), along(lt, rt, edge(j + 1, columns, dx)),
                        along(lb, rb, edge(j + 1, columns, -dx)), along(lb, rb, edge(j, columns, -dx))});
            }
        }
    }

    /** The i-th of n dividers, moved by the slant except on the outer border. */
    private static float edge(int i, int n, float slant) {
        return i == 0 ? 0 : i == n ? 1 : (float) i / n + slant;
    }

    private static PointF along(PointF from, PointF to, float t) {
        return new PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
    }

    /** The number of areas (pieces) in this layout. */
    public int getAreaCount() {
        return areas.size();
    }
}
