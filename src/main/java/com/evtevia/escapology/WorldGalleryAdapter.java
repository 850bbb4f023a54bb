package com.evtevia.escapology;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevia.utils.AndroidUtils;
import com.evtevia.utils.Log;

/**
 * Builds the cards of the world gallery, one per world, with the position as the world number. A
 * card is unlocked when the player's total stars reach the stars the world needs. Worlds that can
 * be purchased need none once levelsEnabled is set. Unlocked cards show the name, stars earned out
 * of the world's total, and the world image. Locked cards show either how many stars are still
 * missing or a level-pack label, on a locked or purchase background.
 */
public class WorldGalleryAdapter extends BaseAdapter {
    private static final String TAG = WorldGalleryAdapter.class.getName();

    private Context mContext;

    public WorldGalleryAdapter(Context context) {
        mContext = context;
    }

    public int getCount() {
        return WorldLevelManager.WORLD_COUNT;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View world_view = convertView;

        if (convertView == null) {
            final LayoutInflater inflater =
                    LayoutInflater.from(mContext);
            world_view = inflater.inflate(R.layout.unlocked_world_view,
                                          parent,
                                          false);

            if (world_view == null) {
                Log.e(TAG, "getView(): failed to inflate item layout");
                return null;
            }
        }

        final ProgressInfo progress = Escapology.getProgressInfo();

        // Worlds 4 to 6 can be purchased. Once levels are enabled they need 0 stars; otherwise
        // they need the usual star threshold. World 4, for instance, needs 81: 60% of the 135
        // stars in worlds 0 to 3.
        final boolean purchasable = WorldLevelManager.worldIsPurchasable(position);
        final int stars_needed;
        if (purchasable && progress.levelsEnabled) {
            stars_needed = 0;
        } else {
            stars_needed = WorldLevelManager.getStarsNeeded(position);
        }
        // World 0 needs 0 stars, so it is always unlocked.
        final boolean unlocked = stars_needed <= progress.stars;

        // Sizing runs on every call, so recycled views are resized too.
        Point view_size = getOptimalItemSize();
        world_view.setLayoutParams(new Gallery.LayoutParams(view_size.x,
                                                            view_size.y));

        final Typeface font = Escapology.getDefaultFont();
        AndroidUtils.overrideFonts(mContext, world_view, font);

        final TextView name_text_view = (TextView)
                world_view.findViewById(R.id.name_text_view);
        if (name_text_view != null) {
            // A locked world shows no name.
            name_text_view.setText(unlocked? WorldLevelManager.WORLD_NAMES[position] : "");
        }

        final TextView stars_text_view = (TextView)
                world_view.findViewById(R.id.stars_text_view);
        if (stars_text_view != null) {
            final int obtained_stars = progress.getWorldStars(position);
            final int stars_count = WorldLevelManager.getStarsCount(position);

            if (unlocked) {
                stars_text_view.setText(String.format("%d/%d",
                                                      obtained_stars,
                                                      stars_count));
            } else {
                if (!purchasable) {
                    // Positive here because a locked world needs more stars than the player has.
                    // For example, needing 28 stars with 20 shows "8 to unlock".
                    final int stars_left = stars_needed - progress.stars;
                    stars_text_view.setText(String.format("%d to unlock",
                                                          stars_left));
                } else {
                    stars_text_view.setText("Level pack");
                }

                stars_text_view.setTextColor(0xff222222);
            }
        }

        if (unlocked) {
            final ImageView world_view_image_view = (ImageView)
                    world_view.findViewById(R.id.world_image_view);
            if (world_view_image_view != null) {
                final String image_name =
                        WorldLevelManager.WORLD_IMAGE_NAMES[position];

                final Resources resources = mContext.getResources();
                // Looks up the drawable by its name from WORLD_IMAGE_NAMES at runtime;
                // getIdentifier returns 0 when no resource has that name.
                final int image_resid =
                        resources.getIdentifier(image_name, "drawable",
                                                "com.evtevia.escapology");
                world_view_image_view.setImageResource(image_resid);
            }
        } else {
            // A locked world that can be purchased gets the purchase background; its star icon is
            // hidden instead of grayed.
            world_view.setBackgroundResource(
                    purchasable ? R.drawable.purchase_world : R.drawable.locked_world);

            final ImageView star_image_view = (ImageView)
                    world_view.findViewById(R.id.star_image_view);
            if (star_image_view != null) {
                if (purchasable) {
                    star_image_view.setVisibility(View.INVISIBLE);
                } else {
                    star_image_view.setImageResource(R.drawable.star_gray);
                }
            }
        }

        return world_view;
    }

    /**
     * The card is 37.5% of the screen width wide, and its height is that width divided by 0.75, a
     * 3:4 portrait shape. A 720 px wide screen gives 270 by 360 px.
     */
    private Point getOptimalItemSize() {
        final WindowManager wm = (WindowManager)
                mContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        Point view_size = new Point();
        view_size.x = (int) (display.getWidth() * 0.375f);
        view_size.y = (int) (view_size.x / 0.75f);

        return view_size;
    }
}
