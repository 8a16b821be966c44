/*
 * Static helpers that paint a face layer bitmap onto a canvas with optional color treatment, and
 * that load those bitmaps from disk, from assets or through qzdec. Both draw methods make the same
 * choice. With no color list the bitmap is drawn as is, and an RGB list tints it by multiply. A
 * list of three -1 values selects either a mask bitmap clipped to the layer's shape or a
 * three-color gradient. The static rects and matrix2 are shared scratch state, so calls must not
 * overlap.
 */
package cn.qz.monster.doll.ui.view.faceview;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import cn.qz.monster.doll.app.BaseApplication;

import co.qz.uuu.qzdec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FaceChangViewUtils {
    /**
     * Matrix set back on the canvas at the end of drawBitmap2; nothing here changes it, so it
     * stays the identity it is built as.
     */
    public static Matrix matrix2 = new Matrix();
    /**
     * Draws dstBitmap with its top-left corner at (x, y) by translating the canvas and filling a
     * bitmap-sized rect with a shader; mPaint is reused, and its shader is left set when the
     * method returns.
     */
    public static void drawBitmap(Bitmap dstBitmap, Paint mPaint, Canvas canvas, float x, float y, List<Integer> cls,  List<List<Integer>> clss,Bitmap clsBitmap, Boolean isCls2) {
        mPaint.setColorFilter(null);
        BitmapShader bitmapShader = new BitmapShader(dstBitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP );

        if (cls != null && cls.size() > 1) {
            // All three entries equal to -1 mark the special color mode rather than an RGB value.
            if(cls.get(0).intValue() == cls.get(1).intValue() && cls.get(2).intValue() == cls.get(0).intValue() && cls.get(1).intValue() == cls.get(2).intValue() && cls.get(0).intValue() == -1) {
                if(isCls2 && clsBitmap!=null && !clsBitmap.isRecycled()){
                    saveRectF.set(0F, 0F, dstBitmap.getWidth(), dstBitmap.getHeight());
                    srcRect.set(0, 0, clsBitmap.getWidth(), clsBitmap.getHeight());
                    dstRect.set(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
                    // temp is dstRect grown by one pixel on every side, e.g. a 100x50 layer gives
                    // (-1,-1,101,51), so the masking bitmap is stretched slightly past the layer's
                    // bounds.
                    temp.set(-1,-1,dstBitmap.getWidth()+1,dstBitmap.getHeight()+1);
                    canvas.translate(x, y);
                    int sc = canvas.saveLayer(saveRectF,mPaint, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(clsBitmap, srcRect, dstRect, mPaint);
                    // DST_IN keeps the color bitmap already in the layer only where the layer
                    // bitmap has alpha, so the color takes the layer's outline.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(dstBitmap, dstRect,temp,mPaint);
                    mPaint.setXfermode(null);
                    canvas.restoreToCount(sc);
                    // The translate is undone by hand because this branch returns before the save
                    // and restore below.
                    canvas.translate(-x, -y);
                    return;
                }else {
                    // Without a usable mask, clss must hold three RGB lists, which become a
                    // left-to-right gradient multiplied over the bitmap.
                    mPaint.setShader(getComposeShader(listGetColor(clss.get(0)),listGetColor(clss.get(1)),listGetColor(clss.get(2)),dstBitmap));
                }
            }else {
                int coc = listGetColor(cls);
                int[] colors =new int[]{
                        coc,
                        coc,
                        coc,
                };
                // Three equal stops make the gradient one flat color, so MULTIPLY tints the
                // bitmap; e.g. pure red (255,0,0) keeps only the red channel.
                LinearGradient mLinearGradient = new LinearGradient(0, dstBitmap.getHeight(),dstBitmap.getWidth(), dstBitmap.getHeight(),
                        colors, null, Shader.TileMode.MIRROR);

                ComposeShader composeShader = new ComposeShader(bitmapShader, mLinearGradient, android.graphics.PorterDuff.Mode.MULTIPLY);
                mPaint.setShader(composeShader);
            }
        } else {
            // With no color data the bitmap is painted unchanged.
            mPaint.setShader(bitmapShader);
        }
        mPaint.setAntiAlias(true);
        canvas.save();
        canvas.translate(x, y);
        canvas.drawRect(0, 0,dstBitmap.getWidth(), dstBitmap.getHeight(), mPaint);
        canvas.restore();
    }

    /**
     * Needs at least three entries, each passed to Color.rgb as a 0-255 channel.
     */
    public static int listGetColor(List<Integer> cls){
        return Color.rgb(cls.get(0),cls.get(1),cls.get(2));
    }


    /**
     * Does the same drawing as drawBitmap, but placement comes from matrix set with setMatrix,
     * which replaces the canvas transform rather than adding to it.
     */
    public static void drawBitmap2(Matrix matrix, Bitmap dstBitmap, Paint mPaint, Canvas canvas, List<Integer> cls,  List<List<Integer>> clss,Bitmap clsBitmap, Boolean isCls2) {
        mPaint.setColorFilter(null);
        BitmapShader bitmapShader = new BitmapShader(dstBitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP );

        if (cls != null && cls.size() > 1) {
            if(cls.get(0).intValue() == cls.get(1).intValue() && cls.get(2).intValue() == cls.get(0).intValue() && cls.get(1).intValue() == cls.get(2).intValue() && cls.get(0).intValue() == -1) {
                if(isCls2 && clsBitmap!=null && !clsBitmap.isRecycled()){
                    saveRectF.set(0F, 0F, dstBitmap.getWidth(), dstBitmap.getHeight());
                    srcRect.set(0, 0, clsBitmap.getWidth(), clsBitmap.getHeight());
                    dstRect.set(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
                    temp.set(-1,-1,dstBitmap.getWidth()+1,dstBitmap.getHeight()+1);
                    mPaint.setAntiAlias(true);
                    // Turns on anti-aliasing and bitmap filtering for every draw, so scaled or
                    // rotated layers are smoothed.
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas.setMatrix(matrix);
                    int sc = canvas.saveLayer(saveRectF, mPaint, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(clsBitmap, srcRect, dstRect, mPaint);
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(dstBitmap, dstRect, temp, mPaint);
                    canvas.restoreToCount(sc);
                    mPaint.setXfermode(null);
                    // Resets the canvas to matrix2, not to the matrix it had before the call.
                    canvas.setMatrix(matrix2);
                    return;
                }else {
                    mPaint.setShader(getComposeShader(listGetColor(clss.get(0)),listGetColor(clss.get(1)),listGetColor(clss.get(2)),dstBitmap));
                }
            }else {
                int coc = listGetColor(cls);
                int[] colors =new int[]{
                        coc,
                        coc,
                        coc,
                };
                LinearGradient mLinearGradient = new LinearGradient(0, dstBitmap.getHeight(),dstBitmap.getWidth(), dstBitmap.getHeight(),
                        colors, null, Shader.TileMode.MIRROR);

                ComposeShader composeShader = new ComposeShader(bitmapShader, mLinearGradient, android.graphics.PorterDuff.Mode.MULTIPLY);
                mPaint.setShader(composeShader);
            }
        } else {
            mPaint.setShader(bitmapShader);
        }
        mPaint.setAntiAlias(true);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.save();
        canvas.setMatrix(matrix);
        canvas.drawRect(0, 0,dstBitmap.getWidth(), dstBitmap.getHeight(), mPaint);
        canvas.restore();
        canvas.setMatrix(matrix2);
    }

    /**
     * Scratch rects refilled by both draw methods on each mask pass; their values only matter
     * during that call.
     */
    public static RectF saveRectF = new RectF();
    public static Rect srcRect = new Rect();
    public static Rect dstRect = new Rect();
    public static Rect temp = new Rect();



    /**
     * Builds a shader that multiplies the bitmap, tiled with REPEAT, by a horizontal gradient
     * through the three colors.
     */
    public static ComposeShader getComposeShader(int cls1,int cls2,int cls3,Bitmap dstBitmap) {
        BitmapShader bs = new BitmapShader(dstBitmap, Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        int[] colorsBar1 = new int[] {
                cls1,
                cls2,
                cls3,
        };
        // Start and end share the same y, so the gradient runs only along x. cls1 sits at x=0,
        // cls2 at the middle and cls3 at the right edge, since null positions space the stops
        // evenly.
        LinearGradient mLinearGradient = new LinearGradient(0, dstBitmap.getHeight(),dstBitmap.getWidth(), dstBitmap.getHeight(),
                colorsBar1, null, Shader.TileMode.MIRROR);

        return new ComposeShader(bs, mLinearGradient, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Returns a 4x5 color matrix array that keeps each channel and adds listTo minus listFrom;
     * e.g. from (200,100,50) to (210,90,50) gives offsets 10, -10 and 0.
     */
    public static float[] getColors(List<Integer> listFrom, List<Integer> listTo){
        int i = listFrom.get(0);
        int i2 = listFrom.get(1);
        int i3 = listFrom.get(2);
        return new float[]{
                1, 0, 0, 0, listTo.get(0) - i,
                0, 1, 0, 0, listTo.get(1) - i2,
                0, 0, 1, 0, listTo.get(2) - i3,
                0, 0, 0, 1, 0,
        };
    }



    /**
     *  加载下一层的位图，文件不存在时回收下一层的位图
     * @param fileName  文件路径
     */
    public static void init2Bitmap(FaceDateView view, String fileName){
        // The path counts as present if it is a file on disk or an entry in the app's assets.
        boolean bitmapContent = new File(fileName).exists() || isFileExists(fileName);
        if(bitmapContent) {
            if (view.nextData == null) {
                view.nextData = new FaceDateView();
            }
            view.nextData.fileName = fileName;
            // The old bitmap is handed in for reuse when the new one is decoded from disk.
            view.nextData.bitmap = getBitmap(view.nextData.bitmap, fileName, true);
        }else if(view.nextData!=null){
            // When the file is missing, nextData stays in place with its old fileName; only its
            // bitmap is recycled and cleared.
            if(view.nextData.bitmap!=null&&!view.nextData.bitmap.isRecycled()) {
                view.nextData.bitmap.recycle();
                view.nextData.bitmap = null;
            }
            view.nextData.bitmap = null;
            System.gc();
        }
    }

    /**
     * Probes the asset by opening and closing it; any IOException, including a missing entry,
     * prints a stack trace and returns false.
     */
    public  static boolean isFileExists(String path) {
        AssetManager assetManager = BaseApplication.baseApplication.getAssets();
        try {
            InputStream is = assetManager.open(path);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static Bitmap getAssetsBitmap(Context context, String fileName) {
        return getAssetsBitmap(context, fileName,null);
    }

    /**
     * Decodes from the file system first and looks elsewhere only on a null result.
     */
    public static Bitmap getBitmap(String path) {
        Context context = BaseApplication.baseApplication;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if(bitmap ==null){
            if (BaseApplication.isMoDif) {
                // With isMoDif set, paths containing txt/ or icon/color/mc still read from assets,
                // and every other path goes through qzdec.getTrustBitmap.
                if ((!TextUtils.isEmpty(path)&&path.indexOf("txt/") != -1) || (!TextUtils.isEmpty(path)&&path.indexOf("icon/color/mc") != -1)) {
                    bitmap = getAssetsBitmap(context, path);
                } else {
                    bitmap = qzdec.getTrustBitmap(context, path);
                }
            } else {
                bitmap = getAssetsBitmap(context, path);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when the asset can't be opened or decoded; try-with-resources closes the stream
     * in both cases.
     */
    public static Bitmap getAssetsBitmap(Context context, String fileName,BitmapFactory.Options options) {
        Bitmap image = null;
        AssetManager am = context.getAssets();
        try (InputStream in = am.open(fileName)) {
            image = BitmapFactory.decodeStream(in,null,options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static Bitmap getBitmap(Bitmap inBitmap,String path, Boolean dec) {
        Context context = BaseApplication.baseApplication;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inBitmap lets the decoder write into an existing bitmap. It only takes effect in the
        // disk branch and the dec false asset branch, because the dec true calls are not given
        // options.
        options.inBitmap = inBitmap;
        options.inSampleSize = 1;//  1/options.inSampleSize
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path, options);
        } else {
            if (dec) {
                if (BaseApplication.isMoDif) {
                    if ((!TextUtils.isEmpty(path)&&path.indexOf("txt/") != -1) || (!TextUtils.isEmpty(path)&&path.indexOf("icon/color/mc") != -1)) {
                        return getAssetsBitmap(context, path);
                    } else {
                        return qzdec.getTrustBitmap(context, path);
                    }
                } else {
                    return getAssetsBitmap(context, path);
                }
            } else {
                return getAssetsBitmap(context, path, options);
            }
        }
    }


}
