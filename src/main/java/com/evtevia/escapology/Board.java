/*
 * Grid of mWidth × mHeight cells stored row-major in a single list. Each cell holds a list of
 * integer stone IDs, kept sorted by Items.RenderComparator after every add. Points outside the
 * grid make get return null, so the test, add and remove helpers return false or do nothing for
 * them. getStoneType classifies how a stone occupies a cell, as a single cell or a horizontal or
 * vertical two-cell piece, using a caller-owned flag array to mark cells already accounted for.
 */
package com.evtevia.escapology;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;

public class Board implements Cloneable {

    private static final String TAG = "com.evtevia.escapology.Board";

    // Cells for items placement
    public int mWidth, mHeight;
    /**
     * Cell (x, y) is at index y * mWidth + x; for example, width 4 and point (1, 2) give index 9.
     */
    public ArrayList<ArrayList<Integer>> mCells;

    public Board(int width, int height) {
        mWidth = width;
        mHeight = height;
        mCells = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < mWidth * mHeight; ++i) {
            mCells.add(new ArrayList<Integer>());
        }
    }

    /**
     * Returns the live cell list, so changes to it alter the board.
     */
    public ArrayList<Integer> get(Point cell) {
        return !inside(cell) ? null : mCells.get(cell.y * mWidth + cell.x);
    }

    /**
     * The caller's cell_flags must have mWidth * mHeight entries and cell must be inside the
     * board, since the array is indexed directly. A flagged cell yields NONE. A stone shared with
     * an unflagged neighbour forms a two-cell piece and flags both cells. A flagged neighbour, or
     * no matching neighbour, yields SMALL.
     */
    public Items.StoneType getStoneType(int stone, Point cell, boolean[] cell_flags) {
        Items.StoneType type;
        if (cell_flags[cell.y * mWidth + cell.x]) {
            type = Items.StoneType.NONE;
        } else {
            final Point right_cell = new Point(cell);
            right_cell.x++;
            final Point top_cell = new Point(cell);
            top_cell.y--;
            // The right neighbour is tested before the one above (y - 1), so a stone matching both
            // becomes HORIZONTAL. Neighbours off the board fail test and are never indexed.
            if (test(stone, right_cell)) {
                if (cell_flags[right_cell.y * mWidth + right_cell.x]) {
                    cell_flags[cell.y * mWidth + cell.x] = true;
                    type = Items.StoneType.SMALL;
                } else {
                    cell_flags[cell.y * mWidth + cell.x] = true;
                    cell_flags[right_cell.y * mWidth + right_cell.x] = true;
                    type = Items.StoneType.HORIZONTAL;
                }
            } else if (test(stone, top_cell)) {
                if (cell_flags[top_cell.y * mWidth + top_cell.x]) {
                    cell_flags[cell.y * mWidth + cell.x] = true;
                    type = Items.StoneType.SMALL;
                } else {
                    cell_flags[cell.y * mWidth + cell.x] = true;
                    cell_flags[top_cell.y * mWidth + top_cell.x] = true;
                    type = Items.StoneType.VERTICAL;
                }
            } else {
                cell_flags[cell.y * mWidth + cell.x] = true;
                type = Items.StoneType.SMALL;
            }
        }
        return type;
    }

    public boolean inside(Point cell) {
        return cell.x >= 0 && cell.y >= 0 && cell.x < mWidth && cell.y < mHeight;
    }

    public boolean test(int stone, Point cell) {
        ArrayList<Integer> list = get(cell);
        return list != null && list.contains(stone);
    }

    public boolean testAny(int[] stones, Point cell) {
        ArrayList<Integer> list = get(cell);
        if (list != null) {
            for (int stone : stones) {
                if (list.contains(stone)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty stones array returns true for any inside cell, because containsAll of an empty list
     * is true; outside cells return false.
     */
    public boolean testAll(int[] stones, Point cell) {
        ArrayList<Integer> list = get(cell);
        ArrayList<Integer> stone_list = new ArrayList<>();
        for (int stone : stones) {
            stone_list.add(stone);
        }
        return list != null && list.containsAll(stone_list);
    }

    /**
     * Duplicates are not checked, and re-sorting after each add keeps the cell in render order.
     */
    public void add(int stone, Point to) {
        ArrayList<Integer> list = get(to);
        if (list != null) {
            list.add(stone);
            Collections.sort(list, new Items.RenderComparator());
        }
    }

    /**
     * Removes specified stone ID from the cell.
     */
    public void remove(int stone, Point from) {
        // removeAll with a one-element list removes every occurrence of the ID. It also avoids
        // List.remove(int), which would treat the int as an index.
        ArrayList<Integer> list = get(from);
        if (list != null) {
            ArrayList<Integer> tmp = new ArrayList<>();
            tmp.add(stone);
            list.removeAll(tmp);
        }
    }

    /**
     * If from equals to, every copy is removed and one is added back. If to is off the board, the
     * stone is simply removed.
     */
    public void move(int stone, Point from, Point to) {
        remove(stone, from);
        add(stone, to);
    }

    /**
     * Object.clone is shallow, so the copy shares mCells and each cell list with this board.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
