/*
 * Lets the user draw freehand strokes with a finger, using a Paint passed in by the caller. Touch
 * events build the current stroke in mPath, and onDraw paints that path over an offscreen bitmap.
 * When the finger lifts, the stroke is drawn into the bitmap through mCanvas and the path is
 * cleared. onSizeChanged creates the bitmap and canvas, so the view must be laid out before it
 * draws or handles a lift. ResetCanvas swaps in a blank bitmap of the last size.
 */
package com.selvilia.japanesekanalibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class DrawingView extends View {

    private Bitmap  mBitmap;
    private Canvas  mCanvas;
    private Path    mPath;
    private Paint   mBitmapPaint;
    private Paint mPaint = null;

    public int width;
    public int height;

    private int prev_w;
    private int prev_h;

    Context context;
    private float mX, mY;
    private static final float TOUCH_TOLERANCE = 4;

    public DrawingView(Context c, Paint paint) {
        super(c);

        context=c;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = paint;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // remembered so ResetCanvas can recreate a bitmap of the same size
        prev_w = w;
        prev_h = h;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        canvas.drawPath(mPath, mPaint);
    }
    /**
     * Starting a stroke throws away any unfinished path, so at most one stroke is pending at a
     * time.
     */
    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // A move shorter than 4 px on both axes is ignored. An accepted move curves to the
        // midpoint of the last and new points, with the last point as control. From (0,0) to
        // (10,0) the segment ends at (5,0), which smooths the line.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }
    private void touch_up() {
        // Extends the path to the last accepted point, because quadTo stopped at a midpoint.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the view keeps getting MOVE and UP events.
        return true;
    }

    public void ResetCanvas()
    {
        // Uses the size stored in onSizeChanged. This method does not invalidate, so the blank
        // bitmap shows only after the next redraw.
        mBitmap = Bitmap.createBitmap(prev_w, prev_h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }
}
