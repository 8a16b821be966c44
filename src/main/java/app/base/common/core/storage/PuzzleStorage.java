package app.base.common.core.storage;

import android.content.Context;
import android.os.Parcel;

import cn.qz.monster.doll.app.BaseApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Keeps lists by key, one file per key in the directory "puzzles" of the app's files. The keys
 * are names such as "temp" or the path of a saved picture; the file name is the URL-encoded key,
 * so a record never lands on the picture's own path. Values go through a Parcel, which takes
 * both the Serializable records and the Parcelable DataNode lists.
 */
public class PuzzleStorage {

    public static PuzzleStorage instance;
    public File dir;

    public PuzzleStorage(Context context) {
        dir = new File(context.getFilesDir(), "puzzles");
    }

    public static synchronized PuzzleStorage getInstance(Context context) {
        if (instance == null) {
            instance = new PuzzleStorage(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The instance for the application's context.
     */
    public static PuzzleStorage getInstance() {
        return getInstance(BaseApplication.baseApplication);
    }

    public void write(String key, Object value) throws IOException {
        Parcel parcel = Parcel.obtain();
        byte[] bytes;
        try {
            parcel.writeValue(value);
            bytes = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(bytes);
        }
    }

    /**
     * The value last written under key; a key never written throws FileNotFoundException.
     */
    public Object read(String key) throws IOException {
        File file = file(key);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readValue(PuzzleStorage.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public File file(String key) throws IOException {
        return new File(dir, URLEncoder.encode(key, "UTF-8"));
    }
}
