/*
 * Copies the pixels out and averages each pixel with its neighbours along rows into a scratch
 * array. It then averages along columns back into the first array and writes the result to the
 * bitmap. Null, immutable bitmaps and a radius below 1 leave the bitmap unchanged.
 */
package graphics.blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in place with a box blur (a horizontal pass, then a vertical one).
 */
public final class BlurHelper {
    private static final BlurHelper INSTANCE = new BlurHelper();

    private BlurHelper() {
    }

    public static BlurHelper getInstance() {
        return INSTANCE;
    }

    public void blur(Bitmap bitmap, int radius) {
        if (bitmap == null || !bitmap.isMutable() || radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        pass(pixels, tmp, w, h, radius, 1, w);
        // The same routine with the axes swapped: lines are h pixels long, and a step of w moves
        // one pixel down.
        pass(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each run of 2 * radius + 1 pixels along one axis. */
    private static void pass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Windows are clipped at the edges, so n counts only real pixels: with radius 2
                // the first pixel averages 3 values, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha positive; a signed shift would spread the
                    // sign bit for any alpha above 127.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
