/*
 * Plain record for one placed face layer. It holds the bitmap and its path, the tab and scene
 * position the layer was added from, its transform matrices and touch coordinates, and the color
 * data the draw helpers use. nextData chains a second layer, which init2Bitmap creates, fills or
 * clears, and toString prints only the identifying fields.
 */
package cn.qz.monster.doll.ui.view.faceview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import lib.doll.app.core.model.ImageInfo;

import java.util.List;

public class FaceDateView {


    public String fileName;//位图路径
    public int tabPos;  //tab 页面
    public int sencePos; //添加的第几个
    public long time;  //添加位图的时间
    public Bitmap bitmap;  //位图
    public Matrix matrix = new Matrix();
    public Matrix matrix1 = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public RectF rect = new RectF();         //位图的区域
    public ImageInfo imgInf;
    public Boolean isMoveSence = true;
    public float moveingX = 0,moveingY = 0;  //移动时的坐标
    public float movedX = 0,movedY = 0;
    /**
     * Second layer drawn with this one; FaceChangViewUtils.init2Bitmap creates it only when
     * needed, so it may be null.
     */
    public FaceDateView nextData;
    public Boolean scale = false;  //是否在缩放
    public Bitmap clsBit; //颜色图片
    public Bitmap clsBit2; //颜色图片
    public List<Integer> listFrom;     //颜色变换
    public List<Integer> listTo;     //颜色变换
    public List<List<Integer>> listTos;     //颜色变换
    public float[] colors; //矩阵


    public String getFileName() {
        return fileName;
    }

    public int getTabPos() {
        return tabPos;
    }


    public int getSencePos() {
        return sencePos;
    }

    public long getTime() {
        return time;
    }

    public Boolean getMoveSence() {
        return isMoveSence;
    }


    public FaceDateView getNextData() {
        return nextData;
    }

    public ImageInfo getImgInf() {
        return imgInf;
    }

    @NonNull
    @Override
    public String toString() {
        return "[tabPos:"+tabPos+",sencePos:"+sencePos+",fileName:"+fileName+",time:"+time+"]";
    }

}
