/*
 * Holds one color choice for a layer: an RGB target, a list of gradient colors and an optional
 * mask image path, whose bitmaps the constructor loads at once.
 */
package cn.qz.monster.doll.ui.view.faceview;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.List;

public class FaceDateColor {
    public List<Integer> listTo;
    public List<List<Integer>> listTos;
    public String clsPath;
    public Bitmap clsBit;
    public Bitmap clsBit2;

    public FaceDateColor(List<Integer> listTo,List<List<Integer>> listTos,String clsPath){
        this.listTo = listTo;
        this.listTos = listTos;
        this.clsPath = clsPath;
        if(!TextUtils.isEmpty(clsPath)) {
            this.clsBit = FaceChangViewUtils.getBitmap(clsPath);
            // The second image is the same path with .png changed to _.png, e.g. mc/1.png becomes
            // mc/1_.png.
            this.clsBit2 = FaceChangViewUtils.getBitmap(clsPath.replace(".png","_.png"));
        }
    }
}
