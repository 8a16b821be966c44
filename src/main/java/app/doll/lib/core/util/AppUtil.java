package app.doll.lib.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.qz.monster.doll.ui.view.faceview.FaceChangViewUtils;

/**
 * The app's directories, pictures on disk, store links and small formatting helpers.
 *
 * Directories: works (the gallery) live under getStorageDir + "/myFace2", faces (the people tab)
 * under getDataPath + "/myFace", imported backgrounds in getFilesDirPath, which holds only them.
 */
public class AppUtil {

    /** The app's own storage on external storage (created); saved works go under it. */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's private files directory; saved faces go under it. */
    public static String getDataPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The directory of imported backgrounds (created), holding nothing else. */
    public static String getFilesDirPath(Context context) {
        File dir = new File(context.getFilesDir(), "bg");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** Plays a sound once; its player is released when it ends. */
    public static void playOnce(Context context, int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    /** Minutes and seconds of a duration, e.g. 599000 ms gives "09:59". */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The key of the daily login flag for today plus dayOffset days, e.g. "login20240131". */
    public static String getLoginKey(int dayOffset) {
        long time = System.currentTimeMillis() + dayOffset * 24L * 60 * 60 * 1000;
        return "login" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time));
    }

    /** Writes bitmap to path (PNG for a ".png" name, else JPEG), creating its directory. */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes what view shows, at its own size, to path. */
    public static void saveView(View view, String path) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        saveBitmap(bitmap, path);
    }

    /** Shows an asset or a file on disk (by its path) in imageView. */
    public static void loadImage(String name, ImageView imageView) {
        imageView.setImageBitmap(FaceChangViewUtils.getBitmap(name));
    }

    /** Offers the picture at path to other apps, through this app's file provider. */
    public static void shareImage(String path, Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Opens this app's page in the store. */
    public static void rateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /** Opens the store's search for the apps of developerName (URL-encoded, e.g. "A+B"). */
    public static void showMoreApps(Activity activity, String developerName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + developerName)));
    }
}
