package support.lib.core.util.io;

import java.io.File;

/**
 * File system helpers.
 */
public class FileHelper {

    /**
     * Makes the directory and any missing parents. With clear, the files already in it are
     * deleted first.
     */
    public static void createDir(String path, boolean clear) {
        File dir = new File(path);
        if (clear && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
        dir.mkdirs();
    }
}
