/*
 * Robolectric tests that drive MengActivity2, the scene editor, through its tab icons, pager
 * grids, colour panel, touch drags and arc menu. They check the file list of
 * MengActivity2.senceRecords and pixels of the bitmap that faceView composes. setUp clears the
 * static records, the PuzzleStorage instance and ImageCache, then reads config1.txt into the cache
 * as the home screen would. open starts the activity, waits in settle for the pager and the first
 * records, then reports window focus by hand. The colour constants are the solid colours expected
 * at fixed points of the composed bitmap.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static cn.qz.monster.doll.AppTestSupport.assertColor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import common.support.media.image.io.ImageFileUtil;
import app.base.common.core.storage.PuzzleStorage;
import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import cn.qz.monster.doll.ui.activity.PhotoActivity;
import cn.qz.monster.doll.ui.adapter.PuzzleViewAdapter;
import cn.qz.monster.doll.ui.fragment.ImageViewFragment;
import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.ui.dialog.OptionsDialog;
import lib.doll.app.core.util.ImageCache;

/** The scene editor's jobs, opened plainly and from the gallery, driven through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneEditorTest {
    /**
     * Solid colours the test expects at chosen points of the scene: two backgrounds, two parts and
     * a face fill.
     */
    private static final int BG1 = Color.rgb(255, 214, 232);
    private static final int BG2 = Color.rgb(207, 231, 255);
    private static final int STAR = Color.rgb(255, 215, 0);
    private static final int HEART = Color.rgb(255, 77, 136);
    private static final int FACE = Color.rgb(120, 0, 200);

    private final Application app = RuntimeEnvironment.getApplication();
    private MengActivity2 a;

    @Before
    public void setUp() throws Exception {
        MengActivity2.senceRecords.clear();
        PuzzleStorage.instance = null;
        // Emptied before config1.txt is read, so the test sees only the placements from that file.
        ImageCache.cache.clear();
        // What the home screen's loadConfig does at start: the part placements.
        new ImageCache(app).read(app, "config1.txt");
    }

    @Test
    public void loadFillsTabsPagesDefaultsAndLists() {
        open(null);
        // Three tabs and pages and two default items. The default scene is bg2 with a star, and
        // tab 0 starts highlighted.
        assertEquals(3, a.mainPanel.getChildCount());
        assertEquals(3, a.viewPager.getAdapter().getCount());
        assertEquals(2, a.defItems.size());
        assertEquals(Arrays.asList(1, 2), a.layerTabs);
        assertEquals("bg/bg2.jpg", a.layerData.get(0).get(2).getIcon());
        assertEquals(Arrays.asList("bg/bg2.jpg", "part/star.png"), files());
        assertTrue(highlighted(0));

        a.tabIcons[2].performClick();
        // The pager switch after a tab click shows up only after 500 ms of main-looper time.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, a.viewPager.getCurrentItem());
        assertTrue(highlighted(2));
        assertFalse(highlighted(0));

        // Dragging rightwards from x 40 to 280 pages back from 2 to 1, and the highlight follows
        // the page.
        swipe(a.viewPager, 40, 280);
        assertEquals(1, a.viewPager.getCurrentItem());
        assertTrue(highlighted(1));
        assertFalse(highlighted(2));
    }

    @Test
    public void galleryWorkAndPlacedFaceComposeTheCanvas() throws Exception {
        String work = AppUtil.getStorageDir(app) + "/myFace2/w1.png";
        ArrayList<SenceRecord> saved = new ArrayList<>();
        // A gallery work: bg1, and a star recoloured from (255, 215, 0) to (220, 40, 60) for group
        // 3. Its picture is saved at the same path as its records.
        saved.add(new SenceRecord(0, null, 1, "bg/bg1.jpg", 1L));
        SenceRecord star = new SenceRecord(3, Arrays.asList(255, 215, 0), 2, "part/star.png", 2L);
        star.colorTo = Arrays.asList(220, 40, 60);
        star.sences = Arrays.asList(3);
        saved.add(star);
        PuzzleStorage.getInstance(app).write(work, saved);
        AppUtil.saveBitmap(Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888), work);
        // A 200x600 face filled with FACE, saved under myFace so the people tab lists it after its
        // add entry.
        Bitmap face = Bitmap.createBitmap(200, 600, Bitmap.Config.ARGB_8888);
        face.eraseColor(FACE);
        AppUtil.saveBitmap(face, AppUtil.getDataPath(app) + "/myFace/f1.png");

        open(new Intent(app, MengActivity2.class).putExtra("fromPhoto", true).putExtra("Key", work));
        assertEquals(Arrays.asList("bg/bg1.jpg", "part/star.png"), files());
        // The star's stored recolour shows as (220, 33, 0), not as STAR.
        assertColor(Color.rgb(220, 33, 0), px(160, 610));
        // People item 1 is the saved face; placing it makes it the third record before tab 2's
        // item 0 adds its parts.
        tap(0, 1);
        assertEquals(AppUtil.getDataPath(app) + "/myFace/f1.png", files().get(2));
        tap(2, 0);

        Bitmap scene = a.faceView.getBitmap();
        assertColor(BG1, px(600, 100));
        // The face shows just above (160, 610), and the star added last shows there in its own
        // gold.
        assertColor(FACE, px(160, 580));
        assertColor(STAR, px(160, 610));
        assertColor(HEART, px(560, 600));
        // The canvas view shows the same Bitmap object that faceView composes, not a copy.
        assertSame(scene, ((BitmapDrawable) a.canvasView.getDrawable()).getBitmap());
    }

    @Test
    public void placeClearAndReset() {
        open(null);
        // Tab 2 item 0 adds a second star and a heart.
        tap(2, 0);
        assertEquals(Arrays.asList("bg/bg2.jpg", "part/star.png", "part/star.png", "part/heart.png"), files());
        assertColor(HEART, px(560, 600));

        // Tab 2 item 2 clears every part and keeps the background.
        tap(2, 2);
        assertEquals(Arrays.asList("bg/bg2.jpg"), files());
        assertColor(BG2, px(160, 600));

        a.findViewById(R.id.reset_btn).performClick();
        // Reset asks first, and its confirm brings back the default bg2 and star.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertEquals(Arrays.asList("bg/bg2.jpg", "part/star.png"), files());
        assertColor(STAR, px(160, 600));
    }

    @Test
    public void randomPicksAnItemForEveryTab() {
        open(new Intent(app, MengActivity2.class).putExtra("key", "random"));
        String files = files().toString();
        // A random scene picks bg1 or bg2 and a star or heart, sometimes followed by a heart.
        assertTrue(files, files.matches("\\[bg/bg[12]\\.jpg, part/(star|heart)\\.png(, part/heart\\.png)?]"));
    }

    @Test
    public void colourPanelColoursTheGroupsOfTheCurrentPart() {
        open(null);
        tap(2, 0);
        // The toggle swaps the main panel for the colour grid; the panel has one icon for each
        // colour group.
        a.colorToggleButton.performClick();
        assertEquals(View.VISIBLE, a.colorGrid.getVisibility());
        assertEquals(View.GONE, a.mainPanel.getVisibility());
        assertEquals(2, a.colorPanel.getChildCount());

        // Swatch 2 recolours only the star added last (record 2) and leaves the first star (record
        // 1) untouched.
        swatch(2);
        assertColor(Color.rgb(220, 33, 0), px(160, 600));
        assertEquals(Arrays.asList(220, 40, 60), MengActivity2.senceRecords.get(2).colorTo);
        assertNull(MengActivity2.senceRecords.get(1).colorTo);

        // Selecting group 2 swaps both group icons' pictures. Swatch 4 recolours the heart, and
        // choosing the same swatch again undoes it.
        a.colorIcons[1].performClick();
        assertTrue(iconIs(a.colorIcons[1], "icon/cg/g2_p.png"));
        assertTrue(iconIs(a.colorIcons[0], "icon/cg/g1.png"));
        swatch(4);
        assertColor(Color.rgb(50, 27, 117), px(560, 600));
        swatch(4);
        assertColor(HEART, px(560, 600));

        a.colorIcons[0].performClick();
        // Swatch 1 clears the star's colorTo, bringing back STAR.
        swatch(1);
        assertColor(STAR, px(160, 600));
        assertNull(MengActivity2.senceRecords.get(2).colorTo);

        // Swatch 0 opens a dialog of swatches: its first one sets (229, 57, 53), and color_clear
        // removes the colour again.
        swatch(0);
        LinearLayout swatches = (LinearLayout) AppTestSupport.latestDialog().findViewById(R.id.color_swatches);
        swatches.getChildAt(0).performClick();
        assertEquals(Arrays.asList(229, 57, 53), MengActivity2.senceRecords.get(2).colorTo);
        swatch(0);
        AppTestSupport.clickInDialog(R.id.color_clear);
        assertNull(MengActivity2.senceRecords.get(2).colorTo);

        // The first back press only closes the colour panel; the second finishes the activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.colorGrid.getVisibility());
        assertEquals(View.VISIBLE, a.mainPanel.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void dragMovesAPartAndTheDeleteAreaRemovesIt() {
        open(null);
        a.tabIcons[2].performClick();
        AppTestSupport.idle();
        float s = a.canvasView.getWidth() / 720f;
        long t = SystemClock.uptimeMillis();
        // A down on the star at design point (160, 600), scaled to canvas pixels by s, shows the
        // touch overlay.
        touch(t, MotionEvent.ACTION_DOWN, 160 * s, 600 * s);
        assertEquals(View.VISIBLE, a.touchOverlay.getVisibility());
        // Moving 200 units right carries the star to x 360 and leaves bg2 where it stood.
        touch(t, MotionEvent.ACTION_MOVE, 360 * s, 600 * s);
        assertColor(STAR, px(360, 600));
        assertColor(BG2, px(130, 600));

        // Releasing at the height of the touchLocation area deletes the dragged part and hides the
        // overlay.
        float y = a.touchLocation.centerY();
        touch(t, MotionEvent.ACTION_MOVE, 360 * s, y);
        touch(t, MotionEvent.ACTION_UP, 360 * s, y);
        assertEquals(View.GONE, a.touchOverlay.getVisibility());
        assertEquals(Arrays.asList("bg/bg2.jpg"), files());
        assertColor(BG2, px(360, 600));
    }

    @Test
    public void arcMenuItemsOpenGallerySettingsShareAndWallpaper() throws Exception {
        open(null);
        // The centre button toggles the arc items in and out of view.
        a.arcMenu.centerButton.performClick();
        assertTrue(a.findViewById(R.id.arc_photo).isShown());
        a.arcMenu.centerButton.performClick();
        assertFalse(a.findViewById(R.id.arc_photo).isShown());

        arcItem(R.id.arc_photo);
        // Each arc item closes the menu; the photo item starts PhotoActivity.
        assertFalse(a.arcMenu.isOpen());
        assertEquals(PhotoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        arcItem(R.id.arc_settings);
        assertTrue(AppTestSupport.latestDialog() instanceof OptionsDialog);
        AppTestSupport.latestDialog().dismiss();

        arcItem(R.id.arc_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser that wraps an ACTION_SEND. The image at its stream URI holds the
        // same pixels as the scene.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            assertColor(STAR, shared.getPixel(160, 600));
            assertColor(BG2, shared.getPixel(600, 100));
        }

        arcItem(R.id.arc_wallpaper);
        // Wallpaper asks first; after the confirm the system wallpaper holds the scene and a toast
        // reports it.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertColor(STAR, wallpaper.getPixel(160, 600));
        assertEquals(a.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatedEditorBringsTheSceneBack() {
        // Gives every data source a media duration of 200 ms and no preparation delay; without
        // media info, Robolectric's shadow player rejects the source of any sound the editor
        // plays.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<MengActivity2> controller = Robolectric.buildActivity(MengActivity2.class).setup();
        a = controller.get();
        settle();
        tap(2, 0);
        List<String> before = files();

        controller.recreate();
        a = controller.get();
        settle();
        // After the recreate the same files come back, and 800 ms later the heart is drawn again.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(before, files());
        assertColor(HEART, px(560, 600));
        // The pages are the restored ones; their grids are bound again a second later.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        a.tabIcons[1].performClick();
        AppTestSupport.idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // restored page is found by that tag.
        GridView bgGrid = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1")
                .getView().findViewById(R.id.grid_view);
        bgGrid.performItemClick(bgGrid.getChildAt(1), 1, 1);
        assertColor(BG1, px(600, 100));
    }

    /**
     * Scrolled, the people grid hands each cell on only to a row of its kind: own faces show
     * delete and edit (the add entry at row 0 does not), other items their price tag.
     */
    @Test
    public void scrolledGridBindsEachCellAsItsOwnKind() {
        Bitmap face = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            // Twelve faces make the people grid long enough to scroll.
            AppUtil.saveBitmap(face, AppUtil.getDataPath(app) + "/myFace/f" + i + ".png");
        }
        open(null);
        GridView grid = ((ImageViewFragment) a.pageAdapter.getItem(0)).gridView;
        PuzzleViewAdapter people = (PuzzleViewAdapter) grid.getAdapter();
        // Page 2's item 1 goes in at row 4 and its item 0 at row 9. Row 4 is the only non-face row
        // expected to show the ad tag.
        ArrayList<DataNode> mixed = new ArrayList<>(people.photos);
        mixed.add(4, (DataNode) ((ImageViewFragment) a.pageAdapter.getItem(2)).getAdapter().getItem(1));
        mixed.add(9, (DataNode) ((ImageViewFragment) a.pageAdapter.getItem(2)).getAdapter().getItem(0));
        people.setLoadImageList(mixed);
        // Jumping to 13 and back to 0 and 8 makes the grid reuse cell views across kinds. Each
        // jump is laid out at 480x260 before the visible cells are checked.
        for (int position : new int[]{0, 13, 0, 8}) {
            grid.setSelection(position);
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(260, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 260);
            for (int i = 0; i < grid.getChildCount(); i++) {
                int row = grid.getFirstVisiblePosition() + i;
                View cell = grid.getChildAt(i);
                if (mixed.get(row).isPs) {
                    // Face rows show their tag, except row 0, the add entry.
                    assertEquals(row == 0 ? View.GONE : View.VISIBLE, cell.findViewById(R.id.characters_view_tag).getVisibility());
                } else {
                    assertEquals(row == 4 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.tag_ads_id).getVisibility());
                }
            }
        }
    }

    /**
     * The face editor saved on top of the scene editor (both stopped) leaves the people page's
     * stored faces alone: the scene editor restored from its state lists them again, three a row
     * (the grid's own layout would fit five on this screen).
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void peoplePageComesBackAfterTheFaceEditorWasSavedOnTop() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AppUtil.saveBitmap(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888), AppUtil.getDataPath(app) + "/myFace/f1.png");
        ActivityController<MengActivity2> scene = Robolectric.buildActivity(MengActivity2.class).setup();
        a = scene.get();
        settle();
        Bundle state = new Bundle();
        // The scene's state is saved as the system would when another activity covers it.
        scene.pause().stop().saveInstanceState(state);
        ActivityController<MengActivity1> face = Robolectric.buildActivity(MengActivity1.class,
                new Intent(app, MengActivity1.class).putExtra("key", "create")).setup();
        AppTestSupport.idleUntil(() -> face.get().viewPager.getAdapter() != null);
        face.pause().stop().saveInstanceState(new Bundle());
        // The face editor is set up, paused and stopped on top, and the original scene editor is
        // then destroyed.
        scene.destroy();

        // A new scene editor restored from the saved bundle must list the add entry and f1 again,
        // three per row.
        a = Robolectric.buildActivity(MengActivity2.class).setup(state).get();
        settle();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GridView people = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0")
                .getView().findViewById(R.id.grid_view);
        assertEquals(2, people.getAdapter().getCount());
        assertEquals(3, people.getNumColumns());
        assertEquals(View.VISIBLE, people.getChildAt(1).findViewById(R.id.characters_view_tag).getVisibility());
    }

    private void open(Intent intent) {
        a = AppTestSupport.start(MengActivity2.class, intent);
        settle();
        // Window focus is reported by hand after the loader has settled.
        a.onWindowFocusChanged(true);
    }

    /** Waits for the loader thread: the pager and the first scene. */
    private void settle() {
        AppTestSupport.idleUntil(() -> a.viewPager.getAdapter() != null && !MengActivity2.senceRecords.isEmpty());
    }

    private List<String> files() {
        List<String> list = new ArrayList<>();
        for (SenceRecord record : MengActivity2.senceRecords) {
            list.add(record.Filename);
        }
        return list;
    }

    private int px(int x, int y) {
        return a.faceView.getBitmap().getPixel(x, y);
    }

    private boolean highlighted(int tab) {
        // The highlighted icon is the tab config's log asset with "_p" before ".png"; for example
        // "a.png" becomes "a_p.png".
        return iconIs(a.tabIcons[tab], a.tabConfigs.get(tab).getLog().replace(".png", "_p.png"));
    }

    private boolean iconIs(ImageView view, String asset) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Compares only the pixel at (8, 8) of the shown bitmap with the same pixel of the asset.
        return shown.getPixel(8, 8) == ImageFileUtil.loadBitmap(a, asset).getPixel(8, 8);
    }

    /** Taps a tab's icon, then an item of its page. */
    private void tap(int page, int item) {
        a.tabIcons[page].performClick();
        AppTestSupport.idle();
        GridView grid = ((ImageViewFragment) a.pageAdapter.getItem(page)).gridView;
        // The child index equals the item position only while the item is on screen.
        grid.performItemClick(grid.getChildAt(item), item, item);
        AppTestSupport.idle();
    }

    private void swatch(int item) {
        a.colorGrid.performItemClick(a.colorGrid.getChildAt(item), item, item);
        AppTestSupport.idle();
    }

    private void arcItem(int id) {
        a.arcMenu.centerButton.performClick();
        a.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private void touch(long down, int action, float x, float y) {
        // Every event of one gesture passes the same down time, so the editor reads them as a
        // single gesture.
        a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        AppTestSupport.idle();
    }

    /** A finger dragged across the view from x0 to x1, as a swipe. */
    private void swipe(View view, float x0, float x1) {
        // Five MOVE steps at 10 ms apart split the distance evenly: from 40 to 280 they fall at
        // 88, 136, 184, 232 and 280, and the UP comes at t + 60.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        AppTestSupport.idle();
    }
}
