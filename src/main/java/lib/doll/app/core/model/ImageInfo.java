package lib.doll.app.core.model;

import java.io.Serializable;

/**
 * Where a part image sits on the canvas: the offset of its top-left corner, in the canvas'
 * own pixels. Read from the asset config1.txt into ImageCache.cache, keyed by the image path.
 */
public class ImageInfo implements Serializable {

    public int x;
    public int y;

    public ImageInfo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
