// Stand-in for the maker's oteklibrary2 (not served by any registry): dp/px conversion, screen
// size, literal split, and bitmap helpers that fit artwork to a size by cutting or stretching its
// middle while its ends stay as drawn.
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;
import java.util.regex.Pattern;

public class OtekLib {
    private final Context context;

    public OtekLib(Context context) {
        this.context = context;
    }

    public static int convDpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The screen's width and height in dp, in the current orientation. */
    public static Point getScreenSizeInDp(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return new Point((int) (dm.widthPixels / dm.density), (int) (dm.heightPixels / dm.density));
    }

    /** Splits on the literal delimiter; trailing empty pieces are dropped. */
    public static String[] OtekStringSplit(String s, String delimiter) {
        return s.split(Pattern.quote(delimiter));
    }

    /** The bitmap resource's own pixel size, not scaled for the screen. */
    public Point getImageSize(Context ctx, int resId) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.inScaled = false;
        BitmapFactory.decodeResource(ctx.getResources(), resId, o);
        return new Point(o.outWidth, o.outHeight);
    }

    /**
     * The image fitted to widthDp x heightDp, where imagePxPerDp image pixels make one dp; a size
     * of 0 or less keeps the image's own.
     */
    public Drawable getTailoredDrawable(Context ctx, int resId, int widthDp, int heightDp, float imagePxPerDp) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inScaled = false;
        Bitmap b = BitmapFactory.decodeResource(ctx.getResources(), resId, o);
        if (widthDp > 0)
            b = fitMiddle(b, Math.max(1, Math.round(widthDp * imagePxPerDp)), false);
        if (heightDp > 0)
            b = fitMiddle(b, Math.max(1, Math.round(heightDp * imagePxPerDp)), true);
        b.setDensity(Math.round(DisplayMetrics.DENSITY_DEFAULT * imagePxPerDp));
        return new BitmapDrawable(ctx.getResources(), b);
    }

    public Drawable scaleImage(Drawable d, float factor) {
        if (Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0)
            factor = 1;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int w = Math.max(1, Math.round(d.getIntrinsicWidth() * factor));
        int h = Math.max(1, Math.round(d.getIntrinsicHeight() * factor));
        Bitmap scaled = Bitmap.createScaledBitmap(b, w, h, true);
        scaled.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        return new BitmapDrawable(context.getResources(), scaled);
    }

    public Bitmap removeImageMiddlePart(Bitmap b, int pixelsToRemove) {
        return pixelsToRemove <= 0 ? b : fitMiddle(b, b.getWidth() - pixelsToRemove, false);
    }

    public Bitmap removeImageMiddlePartVertical(Bitmap b, int pixelsToRemove) {
        return pixelsToRemove <= 0 ? b : fitMiddle(b, b.getHeight() - pixelsToRemove, true);
    }

    /** Cuts or stretches the middle of the bitmap along one axis to the given length. */
    private static Bitmap fitMiddle(Bitmap b, int length, boolean vertical) {
        int w = b.getWidth(), h = b.getHeight(), old = vertical ? h : w;
        length = Math.max(1, length);
        if (length == old)
            return b;
        int end = Math.min(old / 2, length / 2);
        int[] src = new int[w * h];
        b.getPixels(src, 0, w, 0, 0, w, h);
        int nw = vertical ? w : length, nh = vertical ? length : h;
        int[] dst = new int[nw * nh];
        for (int y = 0; y < nh; y++)
            for (int x = 0; x < nw; x++) {
                int p = vertical ? y : x;
                int q = p < end ? p : p >= length - end ? old - (length - p)
                        : end + (int) ((long) (p - end) * (old - 2 * end) / (length - 2 * end));
                q = Math.min(old - 1, Math.max(0, q));
                dst[y * nw + x] = vertical ? src[q * w + x] : src[y * w + q];
            }
        return Bitmap.createBitmap(dst, nw, nh, Bitmap.Config.ARGB_8888);
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }

    /** 1 English, 2 Traditional Chinese, 3 Simplified Chinese, 4 Japanese, 5 Korean. */
    public int getDisplayLanguage() {
        Locale l = context.getResources().getConfiguration().locale;
        if ("zh".equals(l.getLanguage()))
            return "Hant".equals(l.getScript()) || "TW".equals(l.getCountry()) || "HK".equals(l.getCountry()) ? 2 : 3;
        if ("ja".equals(l.getLanguage()))
            return 4;
        return "ko".equals(l.getLanguage()) ? 5 : 1;
    }
}
