// Stand-in for co.qz.uuu.qzdec, the app's decoder of hidden strings and pictures. Decoding is not
// provided: qzOP2 gives its input back unchanged and getTrustBitmap gives null. The app never calls
// them, because BaseApplication.isMoDif and BaseApplication.decodeEnabled stay false, and
// the app reads its plain assets.
package co.qz.uuu;

import android.content.Context;
import android.graphics.Bitmap;

public class qzdec {

    public static String qzOP2(Context context, String text) {
        return text;
    }

    public static Bitmap getTrustBitmap(Context context, String path) {
        return null;
    }
}
