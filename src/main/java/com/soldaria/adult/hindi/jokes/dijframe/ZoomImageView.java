/*
 * Hosts one ImageView inside a BaseImageLayout and lets the user pinch to zoom the whole layout
 * between 1x and 4x. Each touch event is copied into the parent's coordinates and fed to a
 * ScaleGestureDetector. The detector's onScale callback multiplies and clamps the scale and
 * applies it with setScaleX and setScaleY. getMainView creates the ImageView lazily, and the image
 * setters and getImageBitmap act on it.
 */
package com.soldaria.adult.hindi.jokes.dijframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends BaseImageLayout implements ScaleGestureDetector.OnScaleGestureListener {
    private ImageView imageView;
    private String ownerId;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * Current zoom, kept within 1 to 4 by onScale.
     */
    private float scale = 1f;
    /**
     * Factor of the last applied scale step; 0 means none has been applied yet or the value was
     * just reset.
     */
    private float lastScaleFactor = 0f;
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), this);

    private float startX = 0f;
    private float startY = 0f;

    private float offsetX = 0f;
    private float offsetY = 0f;

    private float focusX = 0f;
    private float focusY = 0f;


    private enum TouchMode {
        NONE,
        DRAG,
        ZOOM
    }

    public ZoomImageView(Context c) {
        super(c);
    }

    /**
     * Requires the current drawable to be a BitmapDrawable; any other drawable makes the cast
     * throw ClassCastException.
     */
    public Bitmap getImageBitmap() {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    @Override
    public View getMainView() {
        // Created once and reused on later calls; the base layout's colour and font views are
        // hidden whenever they exist.
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (getImageViewColor() != null)
            getImageViewColor().setVisibility(View.GONE);
        if (getImageViewFont() != null)
            getImageViewFont().setVisibility(View.GONE);
        return imageView;
    }

    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float localScaleFactor = detector.getScaleFactor();
        Log.i("ZoomLayout", "onScale" + localScaleFactor);
        // A change of direction resets the factor instead of scaling
        if (lastScaleFactor == 0
                || (Math.signum(localScaleFactor) == Math.signum(lastScaleFactor))) {
            // Example: scale 3.5 with a factor of 1.2 gives 4.2, clamped to 4; scale 1.1 with 0.8
            // gives 0.88, clamped to 1.
            scale *= localScaleFactor;
            scale = Math.max(1f, Math.min(scale, 4f));
            // The layout itself is scaled, not the inner ImageView.
            setScaleX(scale);
            setScaleY(scale);
            lastScaleFactor = localScaleFactor;
        } else {
            lastScaleFactor = 0;
        }
        // Returning true marks the event handled, so the detector measures the next factor from
        // this event instead of accumulating.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleBegin");
        // Returning true lets the detector go on recognizing the gesture and calling onScale.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        Log.i("ZoomLayout", "onScaleEnd");
    }

    // The layer's own coordinates shrink as it grows, so the detector reads the parent's.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(getMatrix());
        scaleDetector.onTouchEvent(parentEvent);
        // The copy is recycled after use; the original, untransformed event goes to the base
        // class.
        parentEvent.recycle();
        return super.onTouchEvent(event);
    }

    /**
     * These setters use the ImageView created in getMainView; imageView is null until that has
     * been called.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        this.imageView.setImageResource(resId);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
