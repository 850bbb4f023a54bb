/*
 * Image view whose measured height is recomputed from its measured width by a fixed factor, so the
 * board edge image keeps the same proportions at any width the layout gives it.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BoardImageView extends ImageView {
  public static final float BOARD_EDGE_IMAGE_ASPECT = 1.1625f;

  public BoardImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public BoardImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BoardImageView(Context context) {
    super(context);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Reset measured dimensions to keep ImageView's aspect ratio
    int new_width = getMeasuredWidth();
    // Height follows width only; for a measured width of 400 px the height becomes (int)(400 *
    // 1.1625) = 465 px.
    int new_height = (int)(getMeasuredWidth() * BOARD_EDGE_IMAGE_ASPECT);

    setMeasuredDimension(new_width, new_height);
  }
}
