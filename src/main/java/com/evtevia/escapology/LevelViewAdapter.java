/*
 * Supplies the cells of the level grid for one world. The grid always has 16 cells in a 4 by 4
 * layout. Cells below the world's level count show a 1-based number, a checkerboard tint and a
 * mark when ProgressInfo reports the level finished. Cells at or past the count are blank,
 * transparent and disabled. New cell views are sized to the square cell size given by
 * LevelMenuActivity, and recycled views keep that size.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.utils.AndroidUtils;
import com.evtevia.utils.Log;

public class LevelViewAdapter extends BaseAdapter {
    private static final String TAG = LevelViewAdapter.class.getName();

    private Context mContext;
    private int mWorld;
    private int mCount;
    private double mGridSize;

    public LevelViewAdapter(Context context,
                            int world,
                            int count,
                            double grid_size) {
        mContext = context;
        mWorld = world;
        mCount = count;
        mGridSize = grid_size;
    }

    public int getCount() {
        // The grid has a fixed 16 cells; mCount says how many of them hold real levels, and
        // isEnabled uses it.
        return 16;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return position < mCount;
    }

    /**
     * Returns null only when inflating a new cell fails. Every branch below sets the background,
     * the finished mark and the text, so a recycled view carries nothing over from its last
     * position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View level_item_view = null;
        if (convertView == null) {
            final LayoutInflater inflater =
                    LayoutInflater.from(mContext);
            level_item_view = inflater.inflate(R.layout.level_item_view,
                                               parent,
                                               false);

            if (level_item_view == null) {
                Log.e(TAG, "getView(): failed to inflate item layout");
            } else {
                level_item_view.setLayoutParams(
                        new AbsListView.LayoutParams(
                                (int) mGridSize,
                                (int) mGridSize));
            }
        } else {
            level_item_view = convertView;
        }

        if (level_item_view != null) {
            AndroidUtils.overrideFonts(mContext, level_item_view,
                                      Escapology.getDefaultFont());

            final FrameLayout item_layout = (FrameLayout) level_item_view
                    .findViewById(R.id.level_item_layout);
            // With 16 cells the row is position / 4. Adding the row shifts the pattern by one on
            // each row: position 0 gives (0+0+1)=1, odd, light; position 4 gives (4+1+1)=6, even,
            // dark. The result is a checkerboard of faint translucent white and black.
            final int row = position / (int)(Math.sqrt(getCount()));
            if ((position + row + 1) % 2 != 0) {
                item_layout.setBackgroundColor(0x0dffffff);
            } else {
                item_layout.setBackgroundColor(0x0d000000);
            }

            final ProgressInfo progress = Escapology.getProgressInfo();

            final ImageView image_view =
                    (ImageView) level_item_view
                    .findViewById(R.id.level_item_passed_image);
            // isLevelFinished returns false for any level outside the world's range, so blank
            // cells also get false here before they are hidden below.
            if (progress.isLevelFinished(mWorld, position)) {
                image_view.setVisibility(View.VISIBLE);
            } else {
                image_view.setVisibility(View.GONE);
            }

            level_item_view.setPadding(0, 0, 0, 0);
            final TextView text_view =
                    (TextView) level_item_view.findViewById(R.id.level_item_text);

            if (position < mCount) {
                text_view.setText(String.format("%d", position + 1));
            } else {
                text_view.setText("");
                // Blank cells replace the checkerboard tint with a fully transparent color and
                // always hide the finished mark.
                item_layout.setBackgroundColor(0x00000000);
                image_view.setVisibility(View.GONE);
            }
        }

        return level_item_view;
    }
}
