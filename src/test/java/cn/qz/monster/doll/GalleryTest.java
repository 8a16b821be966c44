/*
 * Tests the gallery against three works written before each test: each path gets an empty record
 * list in PuzzleStorage and a one-colour PNG stored at that path. openGallery goes through the
 * home screen's gallery button and starts PhotoActivity with the intent the home screen fired.
 * preview taps a grid cell and returns the newest dialog. Colours are read at a bitmap's centre,
 * and the highlight is judged by comparing drawable constant states.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import app.base.common.core.storage.PuzzleStorage;
import app.doll.lib.core.ui.dialog.PreviewDialog;
import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.ui.activity.MainActivity;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import cn.qz.monster.doll.ui.activity.PhotoActivity;
import cn.qz.monster.doll.ui.view.ZQImageViewRoundOval;
import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.ui.dialog.PhotoPickDialog;
import lib.doll.app.core.ui.dialog.PuzzleResetDialog;

/** The gallery (PhotoActivity), reached from the home screen's gallery button with three saved works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * COLORS[i] is the fill of the work saved at paths[i].
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private String[] paths;

    /** Saves three works as MengActivity2.savePuzzle does: records under the path, the picture at it. */
    @Before
    public void saveWorks() throws Exception {
        // Fresh storage and wallpaper state, so nothing from earlier tests shows.
        PuzzleStorage.instance = null;
        ShadowWallpaperManager.reset();
        String dir = AppUtil.getStorageDir(RuntimeEnvironment.getApplication()) + "/myFace2";
        new File(dir).mkdirs();
        paths = new String[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            // For example, i = 2 gives .../myFace2/1002.png.
            paths[i] = dir + "/100" + i + ".png";
            PuzzleStorage.getInstance().write(paths[i], new ArrayList<SenceRecord>());
            // 60 x 90 pixels in one colour, saved as lossless PNG so the centre pixel reads back
            // exactly.
            Bitmap bmp = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private PhotoActivity openGallery() {
        MainActivity home = AppTestSupport.start(MainActivity.class, null);
        home.findViewById(R.id.home_gallery).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The component is checked before starting, so the gallery opens exactly as the button
        // asked.
        assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.start(PhotoActivity.class, next);
    }

    private PreviewDialog preview(PhotoActivity gallery, int pos) {
        GridView grid = gallery.gridView;
        // The position is also passed as the id, and the dialog this click showed is returned.
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        AppTestSupport.idle();
        return (PreviewDialog) AppTestSupport.latestDialog();
    }

    private static boolean highlighted(GridView grid, int pos) {
        View frame = grid.getChildAt(pos).findViewById(R.id.makeFunc_pickBg_item);
        // Drawables from the same resource share a ConstantState, so an identity check tells
        // whether the frame uses share_pick_selected.
        return frame.getBackground().getConstantState()
                == grid.getContext().getDrawable(R.drawable.share_pick_selected).getConstantState();
    }

    private static int centre(Bitmap bmp) {
        // For example, a 60 x 90 picture is read at (30,45).
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    @Test
    public void listShowsEveryWorkFirstHighlighted() throws Exception {
        PhotoActivity gallery = openGallery();
        GridView grid = gallery.gridView;
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(paths[i], grid.getAdapter().getItem(i));
            ZQImageViewRoundOval cell = grid.getChildAt(i).findViewById(R.id.makeFunc_pickBg_gridView_item_img);
            // Cell i shows work i's colour, so the grid keeps the order in which the files were
            // written.
            assertEquals(COLORS[i], centre(((BitmapDrawable) cell.getDrawable()).getBitmap()));
            assertEquals(i == 0, highlighted(grid, i));
        }
        AppTestSupport.screenshot(gallery, "gallery.png");
    }

    @Test
    public void tapShowsPreviewAndMovesHighlight() {
        PhotoActivity gallery = openGallery();
        PreviewDialog dialog = preview(gallery, 1);
        ImageView image = dialog.findViewById(R.id.dialog_image);
        assertEquals(Color.GREEN, centre(((BitmapDrawable) image.getDrawable()).getBitmap()));
        for (int id : new int[] {R.id.home_exit, R.id.bottom_dele_btn, R.id.bottom_share_btn, R.id.clickContainer}) {
            View button = dialog.findViewById(id);
            Rect seen = new Rect();
            // Each button must be on screen at its full width, which a clipped layout would fail.
            assertTrue(button.getGlobalVisibleRect(seen) && seen.width() == button.getWidth());
        }
        assertFalse(highlighted(gallery.gridView, 0));
        assertTrue(highlighted(gallery.gridView, 1));
    }

    @Test
    public void openFromPreviewStartsEditorAndClosesGallery() {
        PhotoActivity gallery = openGallery();
        preview(gallery, 2);
        // home_exit in the preview opens the work in MengActivity2 with fromPhoto and the path
        // under the extra "Key", then finishes the gallery.
        AppTestSupport.clickInDialog(R.id.home_exit);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MengActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromPhoto", false));
        assertEquals(paths[2], next.getStringExtra("Key"));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void deleteFromPreviewRemovesTheWork() {
        PhotoActivity gallery = openGallery();
        PreviewDialog dialog = preview(gallery, 1);
        AppTestSupport.clickInDialog(R.id.bottom_dele_btn);
        // Cancel on the confirm dialog keeps the file. A second press and OK delete it, close the
        // preview and rebuild the grid from the two remaining paths.
        AppTestSupport.clickInDialog(R.id.dialog_btn_cancel);
        assertTrue(new File(paths[1]).exists());
        dialog.findViewById(R.id.bottom_dele_btn).performClick();
        assertTrue(AppTestSupport.latestDialog() instanceof PuzzleResetDialog);
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertFalse(new File(paths[1]).exists());
        assertFalse(dialog.isShowing());
        assertEquals(2, gallery.gridView.getChildCount());
        assertArrayEquals(new String[] {paths[0], paths[2]}, gallery.adapter.pathRes);

        // the previewed file is gone already: nothing to delete
        preview(gallery, 1);
        // Position 1 now holds paths[2]. Deleting that file outside the gallery makes the delete
        // button report the toast instead.
        new File(paths[2]).delete();
        AppTestSupport.clickInDialog(R.id.bottom_dele_btn);
        assertEquals("file not exist or not select", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareFromPreviewSendsThePicture() throws Exception {
        PhotoActivity gallery = openGallery();
        preview(gallery, 0);
        // Share wraps an ACTION_SEND in a chooser, and the stream Uri must resolve to the whole
        // PNG, compared by byte length.
        AppTestSupport.clickInDialog(R.id.bottom_share_btn);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
            assertEquals(new File(paths[0]).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void wallpaperFromPreviewSetsThePicture() {
        PhotoActivity gallery = openGallery();
        preview(gallery, 2);
        AppTestSupport.clickInDialog(R.id.clickContainer);
        assertTrue(AppTestSupport.latestDialog() instanceof PhotoPickDialog);
        // Wallpaper needs a confirmation; OK sets the previewed blue picture and shows the
        // photo_pick_tig toast.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(Color.BLUE, centre(wallpaper));
        assertEquals(gallery.getString(R.string.photo_pick_tig), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheGallery() {
        PhotoActivity gallery = openGallery();
        // Both the top-left button and system back finish the gallery.
        gallery.findViewById(R.id.allClickView_left).performClick();
        assertTrue(gallery.isFinishing());
        PhotoActivity again = openGallery();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
