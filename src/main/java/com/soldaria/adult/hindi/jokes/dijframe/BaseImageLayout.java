package com.soldaria.adult.hindi.jokes.dijframe;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One layer on the frame canvas: the view from getMainView() with a colour control in its top left
 * corner and a font control in its top right corner. A finger drags the layer into place.
 */
public abstract class BaseImageLayout extends FrameLayout {
    protected final int controlSize;
    private ImageView imageViewColor;
    private ImageView imageViewFont;
    private boolean dragging = false;
    private float lastX = 0f;
    private float lastY = 0f;

    /**
     * The controls are made before getMainView() runs, so a subclass may already reach them there.
     * They are added after the main view so they draw over it. The layer wraps its content and
     * starts in the middle of the canvas.
     */
    public BaseImageLayout(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        controlSize = (int) (24 * getResources().getDisplayMetrics().density);

        imageViewColor = new ImageView(context);
        imageViewColor.setImageResource(android.R.drawable.ic_menu_edit);
        imageViewColor.setBackgroundColor(0x80000000);
        imageViewFont = new ImageView(context);
        imageViewFont.setImageResource(android.R.drawable.ic_menu_sort_alphabetically);
        imageViewFont.setBackgroundColor(0x80000000);

        addView(getMainView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(imageViewColor, new LayoutParams(controlSize, controlSize, Gravity.TOP | Gravity.LEFT));
        addView(imageViewFont, new LayoutParams(controlSize, controlSize, Gravity.TOP | Gravity.RIGHT));
    }

    public abstract View getMainView();

    public ImageView getImageViewColor() {
        return imageViewColor;
    }

    public ImageView getImageViewFont() {
        return imageViewFont;
    }

    /**
     * INVISIBLE rather than GONE, so hiding the controls before a save does not change the layer's
     * size.
     */
    public void setImageViewControlItemsHidden(boolean hidden) {
        imageViewColor.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        imageViewFont.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Moves the layer by the finger's movement in screen coordinates, which a scaled layer does
     * not distort. A second finger stops the drag until the next touch, so a pinch does not move
     * the layer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setX(getX() + event.getRawX() - lastX);
                    setY(getY() + event.getRawY() - lastY);
                }
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
