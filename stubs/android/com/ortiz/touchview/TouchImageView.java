// Stand-in for com.ortiz.touchview.TouchImageView: the library is not served in this build. The
// app (adapter/ImageReaderAdapter, layout image_reader_page) uses it as an ImageView that the
// reader can zoom: two fingers zoom (1x to 4x), one finger pans while zoomed, a double tap zooms
// in or back out. While zoomed it keeps the touches from the surrounding pager.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private GestureDetector gestureDetector;
    private float zoom = 1f;
    // Pinch start: the span between two fingers (screen pixels) and the zoom at that moment.
    private float pinchStartSpan = 0f;
    private float pinchStartZoom = 1f;
    // Last screen position of the single panning finger; NaN until the next move records it.
    private float lastRawX = Float.NaN;
    private float lastRawY = Float.NaN;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        setZoom(zoom > MIN_ZOOM ? MIN_ZOOM : DOUBLE_TAP_ZOOM);
                        return true;
                    }
                });
    }

    public float getCurrentZoom() {
        return zoom;
    }

    /** Zooms about the view's centre, keeping the zoom within 1x..4x and the pan in bounds. */
    public void setZoom(float newZoom) {
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        setScaleX(zoom);
        setScaleY(zoom);
        panBy(0, 0);
    }

    private void panBy(float dx, float dy) {
        float maxX = getWidth() * (zoom - 1f) / 2f;
        float maxY = getHeight() * (zoom - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    /** Distance between the first two fingers in screen pixels (local distances times zoom). */
    private float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * zoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartSpan = span(event);
                pinchStartZoom = zoom;
                lastRawX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (pinchStartSpan > 0f) {
                        setZoom(pinchStartZoom * span(event) / pinchStartSpan);
                    }
                } else {
                    if (!Float.isNaN(lastRawX) && zoom > MIN_ZOOM) {
                        panBy(event.getRawX() - lastRawX, event.getRawY() - lastRawY);
                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinchStartSpan = 0f;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinchStartSpan = 0f;
                lastRawX = Float.NaN;
                break;
            default:
                break;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(
                    zoom > MIN_ZOOM || event.getPointerCount() > 1);
        }
        return true;
    }
}
