/*
 * Robolectric tests for saving faces in MengActivity1 and scene works in MengActivity2, the people
 * tab that lists saved faces, reopening works from the gallery, imported backgrounds and the
 * storage permission check. setUp marks the daily login reward as given, clears both editors'
 * static record lists, drops the PuzzleStorage instance and grants storage permission, so each
 * test starts with empty shared state. A save writes a picture file, and PuzzleStorage.read on the
 * same path gives back the records; tests compare those with the live records through names.
 * startFace and startScene wait for the loader to fill the pager adapter and the records before a
 * test touches any view.
 */
package cn.qz.monster.doll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.base.common.core.storage.PuzzleStorage;
import app.doll.lib.core.util.AppUtil;
import cn.qz.monster.doll.ui.activity.MengActivity1;
import cn.qz.monster.doll.ui.activity.MengActivity2;
import cn.qz.monster.doll.ui.activity.PhotoActivity;
import cn.qz.monster.doll.ui.adapter.ViewPageAdapter;
import lib.doll.app.core.model.SenceRecord;

/** Saving faces and works, the people tab and imported backgrounds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavingTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // no daily login reward dialog over the face editor
        app.getSharedPreferences("ANDROID_UTIL_CODE", 0).edit().putBoolean(AppUtil.getLoginKey(0), true).commit();
        MengActivity1.senceRecords.clear();
        MengActivity2.senceRecords.clear();
        // Dropped so the next getInstance call does not reuse an instance kept from an earlier
        // test.
        PuzzleStorage.instance = null;
        Shadows.shadowOf(app).grantPermissions(STORAGE);
    }

    @Test
    public void faceIsSavedThenRestoredAndReplaced() throws Exception {
        MengActivity1 editor = startFace(new Intent().putExtra("key", "create"));
        // Page 0 holds the backgrounds in the face editor; item 2 replaces the default bg1 with
        // bg2, which the reopened face must bring back.
        click(grid(editor.viewPageAdapter, 0), 2); // background bg2 instead of the default bg1
        save(editor, R.id.save_btn);
        File[] faces = new File(AppUtil.getDataPath(app) + "/myFace").listFiles();
        // Faces go under the data path in myFace, and this one save is the only file there.
        assertEquals(1, faces.length);
        String path = faces[0].getPath();
        assertNotNull(BitmapFactory.decodeFile(path)); // the picture, with the records kept elsewhere
        assertEquals(names(MengActivity1.senceRecords), names(PuzzleStorage.getInstance(app).read(path)));
        // The first confirm reports a new face: the editor sets RESULT_OK with an intent but stays
        // open.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok); // "saved as new"
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        assertNotNull(Shadows.shadowOf(editor).getResultIntent());
        assertFalse(editor.isFinishing());

        MengActivity1.senceRecords.clear();
        // fromMain with Key set to the saved path opens that face for editing; its records come
        // back with bg2 as the background.
        MengActivity1 again = startFace(new Intent().putExtra("fromMain", true).putExtra("Key", path));
        assertEquals("bg/bg2.jpg", background(MengActivity1.senceRecords));
        save(again, R.id.save_btn);
        // Saving an opened face overwrites the same path ("replaced"), so myFace still holds one
        // file, and this time the editor finishes.
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok); // "replaced"
        assertEquals(1, new File(AppUtil.getDataPath(app) + "/myFace").list().length);
        assertTrue(new File(path).isFile());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void peopleTabAddsPlacesEditsAndDeletesFaces() {
        MengActivity2 scene = startScene(null);
        GridView people = grid(scene.pageAdapter, 0);
        // A fresh people grid holds only its add entry at position 0.
        assertEquals(1, people.getCount());
        click(people, 0);
        ShadowActivity.IntentForResult add = Shadows.shadowOf(scene).getNextStartedActivityForResult();
        assertEquals(MengActivity1.class.getName(), add.intent.getComponent().getClassName());
        // The add entry starts the face editor for a result with request code 13.
        assertEquals(13, add.requestCode);
        MengActivity1 editor = startFace(add.intent);
        save(editor, R.id.save_btn);
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        ShadowActivity face = Shadows.shadowOf(editor);
        // The face editor's result is handed back to the scene as if it had finished, and the
        // people grid grows from 1 to 2.
        Shadows.shadowOf(scene).receiveResult(add.intent, face.getResultCode(), face.getResultIntent());
        AppTestSupport.idle();
        assertEquals(2, people.getCount());
        String path = new File(AppUtil.getDataPath(app) + "/myFace").listFiles()[0].getPath();

        click(people, 1);
        // Clicking the new face appends a record whose Filename is the saved face's path.
        assertEquals(path, last(MengActivity2.senceRecords).Filename);
        // The edit tag reopens the face with request code 13, fromMain and the path as Key. The
        // delete tag removes the file and shrinks the grid back to the add entry.
        people.getChildAt(1).findViewById(R.id.characters_tag_edit).performClick();
        ShadowActivity.IntentForResult edit = Shadows.shadowOf(scene).getNextStartedActivityForResult();
        assertEquals(13, edit.requestCode);
        assertTrue(edit.intent.getBooleanExtra("fromMain", false));
        assertEquals(path, edit.intent.getStringExtra("Key"));
        people.getChildAt(1).findViewById(R.id.characters_tag_del).performClick();
        AppTestSupport.idle();
        assertFalse(new File(path).exists());
        assertEquals(1, people.getCount());
    }

    @Test
    public void workIsSavedListedAndReopenedFromGallery() throws Exception {
        MengActivity2 scene = startScene(null);
        // Page 1 holds the backgrounds in the scene editor; item 1 swaps the default bg2 for bg1.
        click(grid(scene.pageAdapter, 1), 1); // background bg1 instead of the default bg2
        save(scene, R.id.save_work_btn);
        // Works go under the storage dir in myFace2, unlike faces, which go under the data path in
        // myFace.
        File[] works = new File(AppUtil.getStorageDir(app) + "/myFace2").listFiles();
        assertEquals(1, works.length);
        String path = works[0].getPath();
        assertEquals(names(MengActivity2.senceRecords), names(PuzzleStorage.getInstance(app).read(path)));

        PhotoActivity gallery = AppTestSupport.start(PhotoActivity.class, null);
        assertEquals(1, gallery.adapter.getCount());
        click(gallery.gridView, 0);
        // Picking a work in the gallery opens a dialog; home_exit in it starts the scene editor
        // with the work's path as Key.
        AppTestSupport.clickInDialog(R.id.home_exit);
        Intent open = Shadows.shadowOf(gallery).getNextStartedActivity();
        assertEquals(path, open.getStringExtra("Key"));
        MengActivity2.senceRecords.clear();
        MengActivity2 reopened = startScene(open);
        assertEquals("bg/bg1.jpg", background(MengActivity2.senceRecords));
        // The reopened editor records the path it was opened from as its current file.
        assertEquals(path, reopened.currentFile);
    }

    @Test
    public void placedFacesLeaveTheSceneAroundThemVisible() {
        MengActivity1 editor = startFace(new Intent().putExtra("key", "create")); // a face on bg1
        save(editor, R.id.save_btn);
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        MengActivity2 scene = startScene(null); // bg2 and a star
        GridView people = grid(scene.pageAdapter, 0);
        // Clicking the new face twice places it twice; the drag below moves only the copy on top
        // and leaves the other in place.
        click(people, 1);
        click(people, 1);
        // s converts 720-wide design units to canvas pixels: on a 1080-pixel-wide canvas s is 1.5,
        // so (360, 330) is sent as (540, 495).
        float s = scene.canvasView.getWidth() / 720f;
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t. A down on the top face at (360, 330) is dragged
        // to (560, 630) and released there.
        for (int[] at : new int[][] {{MotionEvent.ACTION_DOWN, 360, 330}, {MotionEvent.ACTION_MOVE, 560, 630}, {MotionEvent.ACTION_UP, 560, 630}}) {
            scene.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), at[0], at[1] * s, at[2] * s, 0));
            AppTestSupport.idle();
        }
        assertSceneAroundFaces(scene.faceView.getBitmap());

        save(scene, R.id.save_work_btn);
        PhotoActivity gallery = AppTestSupport.start(PhotoActivity.class, null);
        click(gallery.gridView, 0);
        AppTestSupport.clickInDialog(R.id.home_exit);
        MengActivity2.senceRecords.clear();
        MengActivity2 reopened = startScene(Shadows.shadowOf(gallery).getNextStartedActivity());
        // The same pixels must show after the work is saved and reopened from the gallery, so the
        // saved records keep both face positions.
        assertSceneAroundFaces(reopened.faceView.getBitmap());
    }

    /** bg2 in the corner, the star, the first face in its place and the second dragged beside it. */
    private static void assertSceneAroundFaces(Bitmap shown) {
        // Pixels read from the editor's bitmap: bg2 in the top-right corner, the star's gold, then
        // the face colour at the place of each face.
        AppTestSupport.assertColor(Color.rgb(207, 231, 255), shown.getPixel(650, 150));
        AppTestSupport.assertColor(Color.rgb(255, 215, 0), shown.getPixel(160, 600));
        AppTestSupport.assertColor(Color.rgb(240, 200, 170), shown.getPixel(360, 330));
        AppTestSupport.assertColor(Color.rgb(240, 200, 170), shown.getPixel(560, 630));
    }

    @Test
    public void addedBackgroundIsImportedListedAndDeletable() {
        MengActivity2 scene = startScene(null);
        GridView bgs = grid(scene.pageAdapter, 1);
        int before = bgs.getCount();
        // Item 0 is the add entry for pictures. The imported copy lands in the files dir, becomes
        // the background record (sencePos 0) and adds one item to the grid.
        click(bgs, 0); // my_wp_add1: a blank picture comes back as result 11
        File[] imported = new File(AppUtil.getFilesDirPath(app)).listFiles();
        assertEquals(1, imported.length);
        assertEquals(imported[0].getPath(), last(MengActivity2.senceRecords).Filename);
        assertEquals(0, last(MengActivity2.senceRecords).sencePos);
        assertEquals(before + 1, bgs.getCount());

        MengActivity2.senceRecords.clear();
        // A new scene editor lists the import too, so the list is read from the files dir, not
        // kept in memory.
        MengActivity2 next = startScene(null);
        GridView listed = grid(next.pageAdapter, 1);
        assertEquals(before + 1, listed.getCount());
        int pos = listed.getCount() - 1;
        // The long-click listener is called directly. The first entry of the menu it shows deletes
        // the file and takes the count back to where it was.
        listed.getOnItemLongClickListener().onItemLongClick(listed, listed.getChildAt(pos), pos, pos);
        AlertDialog menu = (AlertDialog) AppTestSupport.latestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        AppTestSupport.idle();
        assertFalse(imported[0].exists());
        assertEquals(before, listed.getCount());
    }

    @Test
    public void pickedOrCroppedPictureBecomesBackgroundOnlyWhenOk() throws Exception {
        MengActivity1 editor = startFace(new Intent().putExtra("key", "create"));
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // An 8x8 JPEG that stands in as the picked or cropped picture.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Cancelled results for requests 11 and 12 copy nothing, even when 12 carries a path.
        editor.onActivityResult(11, Activity.RESULT_CANCELED, null);
        editor.onActivityResult(12, Activity.RESULT_CANCELED, new Intent().putExtra("result", picked.getPath()));
        assertEquals(0, new File(AppUtil.getFilesDirPath(app)).list().length);
        // Request 12 with RESULT_OK copies the file from the "result" extra into the files dir.
        editor.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra("result", picked.getPath()));
        assertEquals(1, new File(AppUtil.getFilesDirPath(app)).list().length);
        // Request 2 reads its file from the "path" extra. Its copy shows up only after 50 ms of
        // main-looper time, and it becomes the face's background.
        editor.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(2, new File(AppUtil.getFilesDirPath(app)).list().length);
        assertTrue(background(MengActivity1.senceRecords).startsWith(AppUtil.getFilesDirPath(app)));
    }

    @Test
    public void saveAsksForStoragePermissionFirst() {
        Shadows.shadowOf(app).denyPermissions(STORAGE);
        MengActivity2 scene = startScene(null);
        scene.findViewById(R.id.save_work_btn).performClick();
        AppTestSupport.idle();
        // With storage denied, the save button shows no dialog and only asks for the permission.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(scene).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        // the user allows it at the system prompt
        scene.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
        assertEquals(1, new File(AppUtil.getStorageDir(app) + "/myFace2").list().length);
    }

    private static MengActivity1 startFace(Intent intent) {
        MengActivity1 editor = AppTestSupport.start(MengActivity1.class, intent);
        // The editor loads on a background thread, so views and records are used only after both
        // are ready.
        AppTestSupport.idleUntil(() -> editor.viewPageAdapter != null && !MengActivity1.senceRecords.isEmpty());
        return editor;
    }

    private static MengActivity2 startScene(Intent intent) {
        MengActivity2 scene = AppTestSupport.start(MengActivity2.class, intent);
        AppTestSupport.idleUntil(() -> scene.pageAdapter != null && !MengActivity2.senceRecords.isEmpty());
        return scene;
    }

    /** The grid of an editor's page, once the pager has built it. */
    private static GridView grid(ViewPageAdapter adapter, int page) {
        // The pager builds a page's view only once it needs it, so the test waits until the
        // fragment has one.
        AppTestSupport.idleUntil(() -> adapter.getItem(page).getView() != null);
        return adapter.getItem(page).getView().findViewById(R.id.grid_view);
    }

    private static void click(GridView grid, int position) {
        // The child's index matches the position only while the cell is on screen; the position
        // also serves as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppTestSupport.idle();
    }

    /** Presses an editor's save button and confirms in the PhotoPickDialog. */
    private static void save(Activity editor, int button) {
        // Opens the save dialog and confirms it. Callers that confirm again answer the result
        // dialog that follows.
        editor.findViewById(button).performClick();
        AppTestSupport.idle();
        AppTestSupport.clickInDialog(R.id.dialog_btn_ok);
    }

    /**
     * Takes Object and casts without a check, so a list from the editor and whatever
     * PuzzleStorage.read returns can both be passed. Each record becomes "sencePos:Filename" in
     * list order, so the comparison checks the order too.
     */
    private static List<String> names(Object records) {
        List<String> names = new ArrayList<>();
        for (SenceRecord record : (List<SenceRecord>) records) {
            names.add(record.sencePos + ":" + record.Filename);
        }
        return names;
    }

    private static String background(List<SenceRecord> records) {
        String found = null;
        for (SenceRecord record : records) {
            // The last record with sencePos 0 wins; the result is null if there is none.
            found = record.sencePos == 0 ? record.Filename : found;
        }
        return found;
    }

    private static SenceRecord last(List<SenceRecord> records) {
        // Throws IndexOutOfBoundsException on an empty list.
        return records.get(records.size() - 1);
    }
}
