package common.support.media.image.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image and file helpers. A picture path names a file when one exists there, otherwise an asset.
 */
public class ImageFileUtil {

    /**
     * Longest side of the bitmaps loadBitmap() loads.
     */
    private static final int ICON_SIZE = 256;

    /**
     * Loads a picture for an icon or a thumbnail: halved in size while its longer side is above
     * ICON_SIZE. Null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > ICON_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return decode(context, path, options);
    }

    /**
     * Loads a picture at its full size. Null when it cannot be read.
     */
    public static Bitmap loadFullBitmap(Context context, String path) {
        return decode(context, path, null);
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) {
        try (InputStream in = new File(path).exists() ? new FileInputStream(path) : context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes a picture file scaled to the given width, keeping its proportions. Null when the
     * file cannot be decoded.
     */
    public static Bitmap loadScaledBitmap(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Copies src to dst (dst first), making dst's directory when missing.
     */
    public static void copyFile(File dst, File src) {
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
