/*
 * Compresses an image file into JPEG bytes under a size limit. It reads the bounds first and
 * decodes at a power-of-two sample, so the longest side is at most MAX_DECODE_SIDE. Then it
 * compresses, lowering quality and then size until the limit is met.
 */
package com.ixtador.slbuiness.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    /** Longest side the picture is first decoded to, to keep camera photos within memory. */
    private static final int MAX_DECODE_SIDE = 2048;
    /**
     * Quality is lowered no further than this; once it is reached, the bitmap is shrunk instead.
     */
    private static final int MIN_QUALITY = 10;

    /**
     * Decodes the image file and JPEG-compresses it at quality, then lowers the quality and,
     * failing that, the scale until the bytes are at most maxSizeKb. Null when the file can't be
     * decoded.
     */
    public static byte[] compressImageToBytes(String path, int maxSizeKb, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixels are loaded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // A 4000 x 3000 photo gives 4000 > 2048, so sample becomes 2, then 2000 fits. An
        // unreadable file reports -1 and keeps sample 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off and the real pixels are decoded at the chosen
        // sample.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        long maxBytes = maxSizeKb * 1024L;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int q = quality;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        while (out.size() > maxBytes) {
            if (q > MIN_QUALITY) {
                // Steps of 10 from the start quality: 80, 70 … down to 10. A 15 goes straight to
                // 10.
                q = Math.max(MIN_QUALITY, q - 10);
            } else {
                // Each step keeps 80 percent of each side, at least 1 px, so a 1000 x 800 bitmap
                // becomes 800 x 640.
                int w = Math.max(1, (int) (bitmap.getWidth() * 0.8f));
                int h = Math.max(1, (int) (bitmap.getHeight() * 0.8f));
                // Once the bitmap can shrink no further, as at 1 x 1, the loop stops and the bytes
                // may still be over the limit.
                if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
                    break;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                // The old bitmap is freed as soon as the smaller copy exists, so only one
                // full-size bitmap stays in memory.
                bitmap.recycle();
                bitmap = scaled;
            }
            // Cleared so that each pass measures only the latest compression.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out);
        }
        bitmap.recycle();
        return out.toByteArray();
    }
}
