/*
 * Drives the doll editor (MengActivity1) under Robolectric with native graphics, opening it from
 * the home screen in every test and checking two things: the placed-part records, through doll(),
 * and pixels of the composed picture, through px(). open() waits until the shared config has
 * loaded and the pager adapter exists, then settle() runs a second of main-looper time so scrolls,
 * delays and restores can finish. MengActivity1.senceRecords, ImageCache and PuzzleStorage are
 * statics that outlive any one activity, so reset() clears them before each test. Grid taps go
 * through tap(), and canvas touches go through touch(), which scales picture coordinates to the
 * canvas view's size.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import common.support.media.image.io.ImageFileUtil;
import app.ads.sdk.core.util.DeviceUtil;
import app.base.common.core.storage.PuzzleStorage;
import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.gson.DataNode;
import cn.qz.monster.doll.ui.activity.MainActivity;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.adapter.PuzzleViewAdapter;
import cn.qz.monster.doll.ui.fragment.ImageViewFragment;
import lib.doll.app.core.model.SenceRecord;
import lib.doll.app.core.util.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The face editor's jobs, opened from the home screen's make button. Pixels are read off the
 * 720 x 720 picture FaceChangView composes; part places come from the asset config1.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEditorTest {
    /**
     * Records expected right after open, written as position:file pairs in list order, the same
     * format doll() builds.
     */
    private static final String DEFAULT_DOLL = "0:bg/bg1.jpg 2:part/face1.png 1:part/ear1.png 5:part/hair1.png";
    /**
     * Sample colours. BG1 is the bare background, and FACE1 and FACE2 are what the face sample
     * point (360,330) shows with face choices 1 and 2.
     */
    private static final int BG1 = Color.rgb(255, 214, 232);
    private static final int FACE1 = Color.rgb(240, 200, 170);
    private static final int FACE2 = Color.rgb(200, 240, 170);

    /**
     * Kept so tests can recreate the activity. m must be read again from it after each recreate,
     * because the old instance has been destroyed.
     */
    private ActivityController<MengActivity1> controller;
    private MengActivity1 m;

    @Before
    public void reset() {
        // These statics survive between tests in one JVM. Without clearing them, records from an
        // earlier test would show up in doll(), and open() would stop waiting on ImageCache.config
        // at once.
        MengActivity1.senceRecords.clear();
        ImageCache.cache.clear();
        ImageCache.config = null;
        // Nulled so that the storage object from an earlier test is not reused.
        PuzzleStorage.instance = null;
        // Music off (its looping player would keep the looper busy); today's login reward taken.
        RuntimeEnvironment.getApplication().getSharedPreferences("ANDROID_UTIL_CODE", 0).edit()
                .putBoolean("bgIsSong", false).putBoolean(AppUtil.getLoginKey(0), true).commit();
    }

    @Test
    public void loadFillsTabsPagesAndMovesTheHighlight() {
        open();
        // Five tabs. Tabs 0-3 hold parts, and tab 4 is the colour page: its adapter has type 2 and
        // its items carry RGB lists instead of files.
        assertEquals(5, m.partTabBar.getChildCount());
        assertTrue(tabIconIs(0, "icon/tab/bg_p.png"));
        assertTrue(tabIconIs(1, "icon/tab/face.png"));
        // A tab-1 item bundles several parts, and its node list starts with the ear. That is why
        // choosing face item 1 later swaps ear1 for ear2 as well.
        assertEquals("part/ear1.png", ((DataNode) item(1, 0).getDataNode().get(0)).getIcon());
        // The third hair item is the clear entry, shown by its clear thumbnail.
        assertEquals("icon/clear.png", item(2, 2).getLog());
        assertEquals(2, page(4).getAdapter().getType());
        assertEquals(Arrays.asList(255, 153, 0), item(4, 0).getColorNode());
        assertEquals(3, m.defLayer.size());
        assertEquals(Arrays.asList(0, 1, 2, 3), m.senceId);

        // A fake drag of 70% of the pager width to the left passes the page threshold, so after
        // settling the pager rests on page 1. The _p asset marks the selected tab, so the two
        // highlight icons swap.
        m.viewPager.beginFakeDrag();
        m.viewPager.fakeDragBy(-0.7f * m.viewPager.getWidth());
        m.viewPager.endFakeDrag();
        settle();
        assertEquals(1, m.viewPager.getCurrentItem());
        assertTrue(tabIconIs(1, "icon/tab/face_p.png"));
        assertTrue(tabIconIs(0, "icon/tab/bg.png"));

        // Clicking a tab icon jumps straight to that page and drops the highlight from tab 1.
        m.tabIcons[3].performClick();
        settle();
        assertEquals(3, m.viewPager.getCurrentItem());
        assertTrue(tabIconIs(3, "icon/tab/clothes_p.png"));
        assertTrue(tabIconIs(1, "icon/tab/face.png"));
    }

    /** The pager asks again for a colour page left with no nodes (a failed first read): colours come back. */
    @Test
    public void emptyColourPageIsFilledAgainWithColours() {
        open();
        // getNodeCount is the read that must refill the emptied page; afterwards both the count
        // and the first swatch match what open() loaded.
        page(4).setNodes(new ArrayList<>());
        assertEquals(4, page(4).getNodeCount());
        assertEquals(Arrays.asList(255, 153, 0), item(4, 0).getColorNode());
        assertEquals(2, item(4, 0).getType());
    }

    /** Of two swatches with the same components in another order, only the same colour is selected. */
    @Test
    public void colourPageSelectsTheSwatchOfThatColourOnly() {
        open();
        GridView grid = tab(4);
        PuzzleViewAdapter colours = page(4).getAdapter();
        // The two clones have the same components in another order (0,255,0 and 255,0,0). A match
        // by component set instead of by order would select both.
        DataNode green = item(4, 2).clone();
        green.setColorNode(Arrays.asList(0, 255, 0));
        DataNode red = item(4, 2).clone();
        red.setColorNode(Arrays.asList(255, 0, 0));
        colours.setLoadImageList(new ArrayList<>(Arrays.asList(green, red)));
        colours.setSelect(Arrays.asList(255, 0, 0), null, 5);
        // Both cells are built before the selection is read, so each swatch has been compared with
        // the requested colour.
        colours.getView(0, null, grid);
        colours.getView(1, null, grid);
        assertEquals(1, colours.getSelect());
    }

    @Test
    public void canvasComposesPartsInOrderReplacingOrAdding() {
        open();
        assertEquals(DEFAULT_DOLL, doll());
        assertEquals(BG1, px(20, 20));
        assertEquals(Color.rgb(224, 176, 144), px(180, 320));
        assertEquals(FACE1, px(360, 330));
        assertEquals(Color.rgb(90, 60, 30), px(360, 240));

        // Face item 1 replaces the face and ear records in place, keeping their list positions,
        // while the hair stays last.
        tap(tab(1), 1);
        assertEquals("0:bg/bg1.jpg 2:part/face2.png 1:part/ear2.png 5:part/hair1.png", doll());
        assertEquals(FACE2, px(360, 330));

        GridView clothes = tab(3);
        // Clothes items add new position-8 records at the end instead of replacing, so two taps
        // give two records.
        tap(clothes, 0);
        tap(clothes, 1);
        assertTrue(doll().endsWith("8:part/star.png 8:part/heart.png"));
        assertEquals(Color.rgb(255, 215, 0), px(160, 600));
        assertEquals(Color.rgb(255, 77, 136), px(560, 600));
    }

    @Test
    public void tapPlacesTapAgainRemovesClearEmptiesTheTab() {
        open();
        // Hair item 0 is the one already placed, so the first tap removes it and the second puts
        // it back. Item 2, the clear entry, removes it again.
        GridView hair = tab(2);
        tap(hair, 0);
        assertFalse(doll().contains("hair"));
        tap(hair, 0);
        assertTrue(doll().contains("5:part/hair1.png"));
        tap(hair, 2);
        assertFalse(doll().contains("hair"));

        GridView clothes = tab(3);
        // Unlike hair, a clothes item tapped twice is added twice. Clear then drops every
        // position-8 record at once.
        tap(clothes, 0);
        tap(clothes, 0);
        assertTrue(doll().endsWith("8:part/star.png 8:part/star.png"));
        tap(clothes, 2);
        assertEquals("0:bg/bg1.jpg 2:part/face1.png 1:part/ear1.png", doll());
        // With the star gone, its point shows the background again.
        assertEquals(BG1, px(160, 600));
    }

    @Test
    public void resetConfirmedRestoresDefaultsRandomFillsEveryTab() {
        open();
        tap(tab(1), 1);
        // Reset acts only after the dialog's OK, and settle() lets its delay run out before the
        // records are read.
        m.findViewById(R.id.reset_btn).performClick();
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        settle();
        assertEquals(DEFAULT_DOLL, doll());

        // Random must place at least one part from each of tabs 0-3. A record counts for a tab
        // when its tabPos matches and its file is among that tab's icons.
        m.findViewById(R.id.random_btn).performClick();
        for (int tab = 0; tab < 4; tab++) {
            List<String> icons = new ArrayList<>();
            for (DataNode node : m.tabList.get(tab)) {
                icons.add(node.getIcon());
            }
            int placed = 0;
            for (SenceRecord r : MengActivity1.senceRecords) {
                if (r.tabPos == tab && icons.contains(r.Filename)) {
                    placed++;
                }
            }
            assertTrue("tab " + tab, placed > 0);
        }
    }

    @Test
    public void undoRedoStepThroughSnapshotsAndIconsFollow() {
        open();
        // Icons are identified by the mipmap each drawable came from. There is no history at the
        // start, one step after the tap, and undo then redo move that single snapshot back and
        // forth.
        assertIcons(R.mipmap.undo_off, R.mipmap.redo_off);
        tap(tab(1), 1);
        assertIcons(R.mipmap.undo_on, R.mipmap.redo_off);
        m.undoButton.performClick();
        assertEquals(DEFAULT_DOLL, doll());
        assertEquals(FACE1, px(360, 330));
        assertIcons(R.mipmap.undo_off, R.mipmap.redo_on);
        m.redoButton.performClick();
        assertEquals(FACE2, px(360, 330));
        assertIcons(R.mipmap.undo_on, R.mipmap.redo_off);
    }

    @Test
    public void colourPanelTintsTheGroupAndBackClosesItFirst() {
        open();
        // Selecting the face tab decides which group the colour panel tints. Both records of that
        // group get colorTo.
        tab(1);
        m.colorShow.performClick();
        GridView swatches = m.colorSenceGrid;
        assertEquals(View.VISIBLE, swatches.getVisibility());
        assertEquals(6, swatches.getAdapter().getCount());
        assertEquals(Arrays.asList(1, 2), m.colorSences);
        // Swatch 2 tints the face sample, and tapping the same swatch again removes the tint.
        tap(swatches, 2);
        assertEquals(Color.rgb(207, 31, 40), px(360, 330));
        assertEquals(Arrays.asList(220, 40, 60), MengActivity1.senceRecords.get(2).colorTo);
        tap(swatches, 2);
        assertEquals(FACE1, px(360, 330));
        // After the sequence 3 then 1, the face sample must be back to its own colour.
        tap(swatches, 3);
        tap(swatches, 1);
        assertEquals(FACE1, px(360, 330));

        // Swatch 0 opens a dialog with more colours. Its first child sets the face record's
        // colorTo, and color_clear in the same dialog removes the tint again.
        tap(swatches, 0);
        ((ViewGroup) AppTestSupport.latestDialog().findViewById(R.id.color_swatches)).getChildAt(0).performClick();
        assertEquals(Arrays.asList(229, 57, 53), MengActivity1.senceRecords.get(1).colorTo);
        tap(swatches, 0);
        AppTestSupport.clickInDialog(R.id.color_clear);
        assertEquals(FACE1, px(360, 330));

        // While the panel is open, back hides it instead of leaving the editor.
        m.onBackPressed();
        assertEquals(View.GONE, swatches.getVisibility());
        tab(2);
        m.colorShow.performClick();
        // The hair tab's colour bar has two groups. Picking the second one adds position 5 to the
        // tinted set and shows its _p icon.
        assertEquals(2, m.colorTabBar.getChildCount());
        m.colorIcons[1].performClick();
        assertEquals(Arrays.asList(1, 2, 5), m.colorSences);
        assertTrue(((BitmapDrawable) m.colorIcons[1].getDrawable()).getBitmap().sameAs(ImageFileUtil.loadBitmap(m, "icon/cg/g1_p.png")));
        tap(swatches, 3);
        assertEquals(Color.rgb(21, 42, 9), px(360, 240));
        // The first back only closes the panel; the second finishes the activity.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void draggedPartMovesAndIsRemovedOnTheDeleteArea() {
        open();
        tap(tab(3), 0);
        // The window gets focus, as on a device: the delete area is measured then.
        m.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // A down on the star returns true and shows the delete area. Moving 100 picture pixels and
        // lifting leaves the star at the new point and bare background at the old one.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 160, 600));
        assertEquals(View.VISIBLE, m.deleteArea.getVisibility());
        touch(MotionEvent.ACTION_MOVE, 260, 600);
        touch(MotionEvent.ACTION_UP, 260, 600);
        assertEquals(BG1, px(160, 600));
        assertEquals(Color.rgb(255, 215, 0), px(260, 600));

        touch(MotionEvent.ACTION_DOWN, 260, 600);
        // Dropping on the delete area hides it and removes the star record, leaving the default
        // records.
        dropOnDeleteArea();
        assertEquals(View.GONE, m.deleteArea.getVisibility());
        assertEquals(BG1, px(260, 600));
        assertEquals(DEFAULT_DOLL, doll());
    }

    @Test
    public void styleToggleReloadsBArtTabsAndPlacesTheirItemsAgain() {
        open();
        // The toggle stores toggle_style and reloads tab pages from the thumbb/ and partb/
        // folders. It also places the current hair again from partb/, and toggling back restores
        // the defaults.
        m.styleToggle.performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ANDROID_UTIL_CODE", 0).getBoolean("toggle_style", false));
        assertEquals("thumbb/hair1.png", item(2, 0).getLog());
        assertEquals("partb/hair1.png", m.tabList.get(2).get(0).getIcon());
        assertTrue(doll().contains("5:partb/hair1.png"));
        assertEquals(Color.rgb(40, 80, 200), px(360, 240));
        m.styleToggle.performClick();
        assertEquals(DEFAULT_DOLL, doll());
    }

    @Test
    public void stopWritesTempAndTheRecreatedEditorBringsTheDollBack() throws Exception {
        open();
        tap(tab(1), 1);
        // Stopping the old instance writes the four records under the key temp. The new instance
        // reads them back after its delayed restore, which the settle below waits for.
        controller.recreate();
        m = controller.get();
        AppTestSupport.idleUntil(() -> m.viewPager.getAdapter() != null);
        assertEquals(4, ((List<?>) PuzzleStorage.getInstance().read("temp")).size());
        settle();
        assertEquals("0:bg/bg1.jpg 2:part/face2.png 1:part/ear2.png 5:part/hair1.png", doll());
        assertEquals(FACE2, px(360, 330));
    }

    /**
     * Pages restored after a recreation keep their items' locks and prices and their cell size,
     * also when the screen is recreated again within the second that the restore waits.
     */
    @Test
    public void recreatedPagesKeepLocksPricesAndCellSize() {
        open();
        tab(2);
        controller.recreate();
        // 300 ms falls inside the one-second restore wait, so the second recreate lands while the
        // first restore is still pending.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        controller.recreate();
        m = controller.get();
        AppTestSupport.idleUntil(() -> m.viewPager.getAdapter() != null);
        settle();
        m.tabIcons[2].performClick();
        settle();
        settle();
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the fragment the pager actually restored.
        ImageViewFragment hair = (ImageViewFragment) m.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":2");
        DataNode locked = (DataNode) hair.getAdapter().getItem(1);
        assertTrue(locked.isLock());
        assertEquals(5, locked.getPrice());
        // Cell width scales from 96 on a 480-wide screen. For example, a 320-wide screen gives 320
        // * 96 / 480 = 64.
        assertEquals(DeviceUtil.getScreenWidth() * 96 / 480, hair.getAdapter().viewW);
        ImageViewFragment background = (ImageViewFragment) m.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        assertEquals(DeviceUtil.getScreenWidth() * 96 / 480, background.getAdapter().viewW);
    }

    /** A replaced part that is dragged away leaves no record that undo and redo could bring back. */
    @Test
    public void dragDeletedReplacementStaysGoneAfterUndoRedo() {
        open();
        tap(tab(1), 1);
        m.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // (360,330) lies on face2 after the tap. Dropping it leaves only the background and hair
        // records.
        touch(MotionEvent.ACTION_DOWN, 360, 330);
        dropOnDeleteArea();
        assertEquals("0:bg/bg1.jpg 5:part/hair1.png", doll());
        // Undo then redo must not bring back the records the drag removed.
        m.undoButton.performClick();
        m.redoButton.performClick();
        assertEquals("0:bg/bg1.jpg 5:part/hair1.png", doll());
        assertEquals(BG1, px(360, 330));
    }

    /** Home, make, then the editor with its tabs loaded and the first page shown. */
    private void open() {
        // The home screen loads ImageCache.config in the background and the editor needs it, so
        // open waits for it before pressing make.
        MainActivity home = AppTestSupport.start(MainActivity.class, null);
        AppTestSupport.idleUntil(() -> ImageCache.config != null);
        home.findViewById(R.id.home_make).performClick();
        Intent make = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("create", make.getStringExtra("key"));
        // setup() runs create, start, resume and visible, so views are laid out before any pixel
        // or size is read.
        controller = Robolectric.buildActivity(MengActivity1.class, make).setup();
        m = controller.get();
        AppTestSupport.idleUntil(() -> m.viewPager.getAdapter() != null);
        settle();
    }

    /** Lets posted and delayed work (page scroll, reset delay, restore) run. */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private GridView tab(int index) {
        // Clicking the icon and settling brings that page on screen, so its grid has the child
        // views tap() needs.
        m.tabIcons[index].performClick();
        settle();
        return page(index).gridView;
    }

    private ImageViewFragment page(int index) {
        return (ImageViewFragment) m.viewPageAdapter.getItem(index);
    }

    private DataNode item(int tab, int position) {
        return (DataNode) page(tab).getAdapter().getItem(position);
    }

    private static void tap(GridView grid, int position) {
        // The child view goes to the grid's listener as a real tap would pass it, and the position
        // doubles as the id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppTestSupport.idle();
    }

    private boolean tabIconIs(int tab, String asset) {
        // Icons are set from asset files, so they are compared by decoded bitmap content rather
        // than by resource id.
        return ((BitmapDrawable) m.tabIcons[tab].getDrawable()).getBitmap().sameAs(ImageFileUtil.loadBitmap(m, asset));
    }

    private void assertIcons(int undo, int redo) {
        // getCreatedFromResId tells which mipmap the button's drawable was loaded from.
        assertEquals(undo, Shadows.shadowOf(m.undoButton.getDrawable()).getCreatedFromResId());
        assertEquals(redo, Shadows.shadowOf(m.redoButton.getDrawable()).getCreatedFromResId());
    }

    private int px(int x, int y) {
        // Reads the composed 720 x 720 bitmap, so picture coordinates don't depend on the view's
        // size on screen.
        return m.faceView.getBitmap().getPixel(x, y);
    }

    /** The records as "position:file", in order. */
    private static String doll() {
        StringBuilder text = new StringBuilder();
        for (SenceRecord r : MengActivity1.senceRecords) {
            // Entries are separated by single spaces with none trailing. For example, two records
            // give "0:bg/bg1.jpg 5:part/hair1.png".
            text.append(text.length() > 0 ? " " : "").append(r.sencePos).append(':').append(r.Filename);
        }
        return text.toString();
    }

    /** A touch on the canvas view at a point of the picture. */
    private boolean touch(int action, int pictureX, int pictureY) {
        // Scales 0..720 picture coordinates to view pixels. For example, x = 360 on a 1080-wide
        // canvas becomes 540.
        return touch(action, pictureX * m.canvas.getWidth() / 720f, pictureY * m.canvas.getHeight() / 720f);
    }

    private boolean touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0, and the event goes straight to the
        // canvas view.
        boolean handled = m.canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppTestSupport.idle();
        return handled;
    }

    /** Drags the picked part down onto the delete area (the canvas sits at the window's origin). */
    private void dropOnDeleteArea() {
        // deleteRect is used directly as canvas coordinates, and it is measured only once the
        // window has focus. That is why tests dispatch focus before dragging.
        touch(MotionEvent.ACTION_MOVE, m.deleteRect.centerX(), m.deleteRect.centerY());
        touch(MotionEvent.ACTION_UP, m.deleteRect.centerX(), m.deleteRect.centerY());
    }
}
