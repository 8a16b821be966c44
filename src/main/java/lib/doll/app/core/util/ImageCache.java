package lib.doll.app.core.util;

import android.content.Context;

import androidx.collection.ArrayMap;

import lib.doll.app.core.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where each part image sits on the canvas. The asset config1.txt holds one line per image,
 * "path,x,y"; read() puts every line into cache, keyed by the path.
 */
public class ImageCache {

    /**
     * The one cache of image placements, kept across state saves by the editors.
     */
    public static ArrayMap<String, ImageInfo> cache = new ArrayMap<>();
    /**
     * The text of the placement file last read; null until MainActivity.loadConfig has run.
     */
    public static String config;

    public Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    /**
     * Reads the placement file from the assets into cache and returns its text.
     */
    public String read(Context context, String fileName) throws IOException {
        String text = readText(context, fileName);
        for (String line : text.split("\n")) {
            String[] parts = line.trim().split(",");
            if (parts.length == 3) {
                cache.put(parts[0], new ImageInfo(Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
            }
        }
        return text;
    }

    /**
     * The whole text of an asset, read as UTF-8.
     */
    public static String readText(Context context, String fileName) throws IOException {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
