package cn.qz.monster.doll.ui.view.faceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.ImageView;

import lib.doll.app.core.model.ImageInfo;
import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes the doll of MengActivity1 on a WANT_W x WANT_H bitmap shown by the canvas ImageView:
 * the background (position 0) first, then every placed part in order of its position, each at
 * its ImageCache offset plus the distance it was dragged, tinted through FaceChangViewUtils with
 * the colour setColors gave it.
 * Every change redraws at once.
 * <p>
 * On a single-image tab each position holds one part and placing there replaces it; on a
 * multi-image tab (the clothes tab) every placing adds a part.
 */
public class FaceChangView {
    public static final int WANT_W = 720;
    public static final int WANT_H = 720;

    public Context context;
    public int screenWidth;
    public ImageView showView;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint = new Paint();
    public Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public FaceDateView background;
    /**
     * Placed parts in drawing order: by position, and in placing order within one position.
     */
    public ArrayList<FaceDateView> drawList = new ArrayList<>();
    /**
     * The tab whose parts add up instead of replacing each other; -1 while there is none.
     */
    public int clothesTab = -1;
    public boolean moveView = true;
    /**
     * The part last placed or picked up by a touch: the one colours and deleteClickSence act on.
     */
    public FaceDateView clickOnDraw;
    public boolean dragging = false;

    /**
     * screenWidth is the width the canvas view shows the picture at.
     */
    public FaceChangView(Context context, int screenWidth) {
        this.context = context;
        this.screenWidth = screenWidth;
    }

    public static int getWantW() {
        return WANT_W;
    }

    public static int getWantH() {
        return WANT_H;
    }

    /**
     * The view that shows the picture. A MATRIX scale type gets a matrix that fits the picture
     * to screenWidth.
     */
    public void setShowView(ImageView view) {
        showView = view;
        float scale = screenWidth / (float) WANT_W;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        view.setImageMatrix(matrix);
        Draw();
    }

    public void setClothesTab(int tabPos) {
        clothesTab = tabPos;
    }

    /**
     * Whether placing on this tab adds a part rather than replacing the one at its position.
     */
    public boolean isMoreImageTab(int tabPos) {
        return tabPos == clothesTab;
    }

    public void setMoveView(boolean moveView) {
        this.moveView = moveView;
    }

    public void setBackground(String path) {
        background = new FaceDateView();
        background.fileName = path;
        background.bitmap = FaceChangViewUtils.getBitmap(path);
        Draw();
    }

    /**
     * Places the image at sencePos; colors are the colours the image is drawn in (kept with it,
     * as its record keeps them). On a single-image tab an existing part at that position takes
     * the new image and time, and keeps the colour given by setColors and its offset.
     */
    public void addSenceDraw(String path, List<Integer> colors, int sencePos, int tabPos, long time) {
        FaceDateView part = isMoreImageTab(tabPos) ? null : findPart(sencePos);
        if (part == null) {
            part = new FaceDateView();
            part.sencePos = sencePos;
            int index = drawList.size();
            while (index > 0 && drawList.get(index - 1).sencePos > sencePos) {
                index--;
            }
            drawList.add(index, part);
        }
        part.fileName = path;
        part.tabPos = tabPos;
        part.time = time;
        part.listFrom = colors;
        part.bitmap = FaceChangViewUtils.getBitmap(path);
        ImageInfo info = ImageCache.cache.get(path);
        part.imgInf = info != null ? info : new ImageInfo(0, 0);
        clickOnDraw = part;
        Draw();
    }

    /**
     * Positions of the parts of the tab (or at position tips) that were not placed at time, one
     * entry per part: what is left of earlier items once an item is placed at time.
     */
    public ArrayList<Integer> getSence(int tips, int tabPos, long time) {
        ArrayList<Integer> list = new ArrayList<>();
        for (FaceDateView part : drawList) {
            if ((part.tabPos == tabPos || part.sencePos == tips) && part.time != time) {
                list.add(part.sencePos);
            }
        }
        return list;
    }

    /**
     * Positions of all the parts of the tab (or at position tips), one entry per part.
     */
    public ArrayList<Integer> getSence(int tips, int tabPos) {
        ArrayList<Integer> list = new ArrayList<>();
        for (FaceDateView part : drawList) {
            if (part.tabPos == tabPos || part.sencePos == tips) {
                list.add(part.sencePos);
            }
        }
        return list;
    }

    /**
     * Removes the first part at sencePos; position 0 removes the background.
     */
    public void deleteSence(int sencePos, int tabPos) {
        if (sencePos == 0) {
            background = null;
        } else {
            FaceDateView part = findPart(sencePos);
            drawList.remove(part);
            if (part == clickOnDraw) {
                clickOnDraw = null;
            }
        }
        Draw();
    }

    /**
     * Removes the part picked up by the last touch together with the parts placed with it (same
     * tab and time), and returns the picked part; null when none is picked.
     */
    public FaceDateView deleteClickSence() {
        FaceDateView picked = clickOnDraw;
        if (picked == null) {
            return null;
        }
        drawList.removeAll(group(picked));
        clickOnDraw = null;
        dragging = false;
        Draw();
        return picked;
    }

    public void clear() {
        background = null;
        drawList.clear();
        clickOnDraw = null;
        dragging = false;
        Draw();
    }

    /**
     * Whether a part (or, for 0, the background) sits at every one of the positions.
     */
    public boolean containsSences(List<Integer> sences) {
        for (Integer pos : sences) {
            if (pos == 0 ? background == null : findPart(pos) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Colours every part that isColored picks: colors is an RGB list, or -1,-1,-1 for the texture
     * of file (its "_.png" variant first) or, without one, the gradient of partColors. Null colors
     * take the colour off.
     */
    public void setColors(List<Integer> colors, List<List<Integer>> partColors, String file, List<Integer> sences, int sencePos, int tabPos, long time) {
        FaceDateColor color = new FaceDateColor(colors, partColors, file);
        for (FaceDateView part : drawList) {
            if (isColored(part, sences, time)) {
                part.listTo = color.listTo;
                part.listTos = color.listTos;
                part.clsBit = color.clsBit;
                part.clsBit2 = color.clsBit2;
            }
        }
        Draw();
    }

    /**
     * Whether setColors colours this part: here every part at one of the positions.
     */
    public boolean isColored(FaceDateView part, List<Integer> sences, long time) {
        return sences.contains(part.sencePos);
    }

    public long getClickOnDrawListPosTime() {
        return clickOnDraw == null ? 0 : clickOnDraw.time;
    }

    /**
     * Copies how far each part was dragged into its record.
     */
    public void getMoveInfo(List<SenceRecord> records) {
        for (SenceRecord record : records) {
            FaceDateView part = findPart(record.sencePos, record.time, record.tabPos);
            if (part != null) {
                record.movedX = part.movedX;
                record.movedY = part.movedY;
            }
        }
    }

    /**
     * Moves each part by the distance its record keeps.
     */
    public void setMoveInfo(List<SenceRecord> records) {
        for (SenceRecord record : records) {
            FaceDateView part = findPart(record.sencePos, record.time, record.tabPos);
            if (part != null) {
                part.movedX = record.movedX;
                part.movedY = record.movedY;
            }
        }
        Draw();
    }

    /**
     * With moving on, a touch down on a visible pixel of a part of the current tab (tabPos, or
     * position tips) picks the topmost such part up and returns true; moves then drag it with
     * the parts placed with it, until the finger is lifted.
     */
    public boolean onTouchEvent(MotionEvent event, int tips, int tabPos) {
        float x = event.getX() * WANT_W / shownWidth();
        float y = event.getY() * WANT_H / shownHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                FaceDateView part = moveView ? pick(x, y, tips, tabPos) : null;
                if (part == null) {
                    return false;
                }
                clickOnDraw = part;
                part.moveingX = x;
                part.moveingY = y;
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                for (FaceDateView moved : group(clickOnDraw)) {
                    moved.movedX += x - clickOnDraw.moveingX;
                    moved.movedY += y - clickOnDraw.moveingY;
                }
                clickOnDraw.moveingX = x;
                clickOnDraw.moveingY = y;
                Draw();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                return wasDragging;
            default:
                return dragging;
        }
    }

    /**
     * Composes the picture again and shows it.
     */
    public void Draw() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(WANT_W, WANT_H, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        if (background != null && background.bitmap != null) {
            Bitmap bg = background.bitmap;
            // Centre crop: the background covers the whole picture.
            float scale = Math.max(WANT_W / (float) bg.getWidth(), WANT_H / (float) bg.getHeight());
            int w = (int) (WANT_W / scale);
            int h = (int) (WANT_H / scale);
            int left = (bg.getWidth() - w) / 2;
            int top = (bg.getHeight() - h) / 2;
            canvas.drawBitmap(bg, new Rect(left, top, left + w, top + h), new Rect(0, 0, WANT_W, WANT_H), bgPaint);
        }
        for (FaceDateView part : drawList) {
            if (part.bitmap == null) {
                continue;
            }
            float x = part.imgInf.x + part.movedX;
            float y = part.imgInf.y + part.movedY;
            part.rect.set(x, y, x + part.bitmap.getWidth(), y + part.bitmap.getHeight());
            Bitmap texture = part.clsBit2 != null ? part.clsBit2 : part.clsBit;
            FaceChangViewUtils.drawBitmap(part.bitmap, paint, canvas, x, y, part.listTo, part.listTos, texture, texture != null);
        }
        if (showView != null) {
            showView.setImageBitmap(bitmap);
        }
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            Draw();
        }
        return bitmap;
    }

    /**
     * The picture without the background: transparent where only the background shows, so that a
     * saved face placed in a scene leaves the scene around it visible.
     */
    public Bitmap getPartsBitmap() {
        FaceDateView saved = background;
        background = null;
        Draw();
        Bitmap parts = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        background = saved;
        Draw();
        return parts;
    }

    /**
     * The first part at sencePos, or null.
     */
    public FaceDateView findPart(int sencePos) {
        for (FaceDateView part : drawList) {
            if (part.sencePos == sencePos) {
                return part;
            }
        }
        return null;
    }

    /**
     * The part a record stands for: same position and time; on a single-image tab the position
     * alone tells it.
     */
    public FaceDateView findPart(int sencePos, long time, int tabPos) {
        for (FaceDateView part : drawList) {
            if (part.sencePos == sencePos && part.time == time) {
                return part;
            }
        }
        return isMoreImageTab(tabPos) ? null : findPart(sencePos);
    }

    /**
     * The parts placed together with this one: same tab and time.
     */
    public ArrayList<FaceDateView> group(FaceDateView part) {
        ArrayList<FaceDateView> list = new ArrayList<>();
        for (FaceDateView other : drawList) {
            if (other.tabPos == part.tabPos && other.time == part.time) {
                list.add(other);
            }
        }
        return list;
    }

    /**
     * The topmost movable part of the tab with a visible pixel at (x, y) of the picture.
     */
    public FaceDateView pick(float x, float y, int tips, int tabPos) {
        for (int i = drawList.size() - 1; i >= 0; i--) {
            FaceDateView part = drawList.get(i);
            if (part.bitmap != null && part.isMoveSence && (part.tabPos == tabPos || part.sencePos == tips)
                    && part.rect.contains(x, y)
                    && Color.alpha(part.bitmap.getPixel((int) (x - part.rect.left), (int) (y - part.rect.top))) != 0) {
                return part;
            }
        }
        return null;
    }

    /**
     * FIT_XY stretches the picture over the view; otherwise the matrix of setShowView shows it
     * screenWidth wide, in its own proportions.
     */
    private boolean fitsView() {
        return showView != null && showView.getScaleType() == ImageView.ScaleType.FIT_XY && showView.getWidth() > 0;
    }

    private float shownWidth() {
        return fitsView() ? showView.getWidth() : screenWidth;
    }

    private float shownHeight() {
        return fitsView() ? showView.getHeight() : screenWidth * WANT_H / (float) WANT_W;
    }
}
