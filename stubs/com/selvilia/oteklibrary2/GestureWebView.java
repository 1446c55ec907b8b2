// Stand-in for the maker's oteklibrary2 (not served by any registry): a WebView that reports a
// horizontal swipe to a Handler (arg1 1: right to left, next lesson; 2: left to right, previous).
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public class GestureWebView extends WebView {
    private Handler swipeHandler;
    private float density = 1;
    private final GestureDetector detector;

    public GestureWebView(Context context) {
        this(context, null);
    }

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (swipeHandler == null || e1 == null) return false;
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                if (Math.abs(dx) < 80 * density || Math.abs(dx) < Math.abs(dy) || Math.abs(velocityX) < 100 * density)
                    return false;
                Message msg = swipeHandler.obtainMessage();
                msg.arg1 = dx < 0 ? 1 : 2;
                swipeHandler.sendMessage(msg);
                return true;
            }
        });
    }

    public void setSwipeHandler(Handler handler, float density) {
        this.swipeHandler = handler;
        this.density = density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
