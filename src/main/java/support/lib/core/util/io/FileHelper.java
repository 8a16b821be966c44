package support.lib.core.util.io;

import java.io.File;
import java.util.Arrays;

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

    /**
     * The paths of the files in a directory, sorted by name; empty when the directory is missing.
     */
    public static String[] listFileNames(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return new String[0];
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        Arrays.sort(paths);
        return paths;
    }
}
