/*
 * Wraps child views in a FrameLayout that watches every touch passing through it. When a press
 * lasts longer than SCROLL_TIME, it calls onUpdateMapAfterUserInterection on the MapViewActivity
 * given as its context. The constructor requires that context to be a MapViewActivity, and
 * dispatchTouchEvent always forwards the event to super so children still receive it.
 */
package com.fennenia.live.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.fennenia.live.MapViewActivity;

public class TouchableWrapper extends FrameLayout {

    private UpdateMapAfterUserInterection updateMapAfterUserInterection;

    public interface UpdateMapAfterUserInterection {
        public void onUpdateMapAfterUserInterection();
    }

    public TouchableWrapper(Context context) {
        super(context);
        try {
            updateMapAfterUserInterection = ((MapViewActivity) context);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement UpdateMapAfterUserInterection");
        }
    }

    private long lastTouched = 0;
    private  final static long SCROLL_TIME = 200L;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                break;

            case MotionEvent.ACTION_UP:
                final long now = SystemClock.uptimeMillis();
                // Measured from the last ACTION_DOWN: down at 1000 and up at 1150 gives 150, so no
                // callback; up at 1300 gives 300, which exceeds 200 and fires it, so quick taps
                // are ignored.
                if (now - lastTouched > SCROLL_TIME) {
                    updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
