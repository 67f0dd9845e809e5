package com.caldara.tapwrench.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Bitmap helpers: a circle crop for Picasso and a plain-Java blur.
 */
public class ImageUtil {

    /**
     * Box-blur passes; three passes of a box blur come close to a Gaussian blur.
     */
    private static final int BLUR_PASSES = 3;

    /**
     * Returns a blurred copy of image; image itself is left untouched. radius is in pixels (25 is
     * the largest RenderScript allowed, and the value the login screen uses). The context is not
     * needed by this implementation.
     */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int r = Math.round(radius);

        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        if (r > 0 && width > 0 && height > 0) {
            int[] buffer = new int[width * height];
            for (int pass = 0; pass < BLUR_PASSES; pass++) {
                // Horizontal pass from pixels into buffer, then vertical pass back into pixels.
                boxBlur(pixels, buffer, width, height, r, true);
                boxBlur(buffer, pixels, width, height, r, false);
            }
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with a running sum per channel. Edge
     * pixels are repeated beyond the border.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = r + r + 1;

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, red = 0, green = 0, blue = 0;

            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += (p >>> 24);
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }

            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);

                // Slide the window: add the pixel entering on the right, drop the one leaving on the left.
                int pIn = in[start + clamp(i + r + 1, length) * step];
                int pOut = in[start + clamp(i - r, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * Crops the centre square of the image to a circle, transparent outside it. The source bitmap
     * is recycled, as Picasso requires of a transformation that returns a new bitmap.
     */
    public static class CircleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            if (squared != source) {
                source.recycle();
            }

            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);

            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            squared.recycle();
            return circle;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
