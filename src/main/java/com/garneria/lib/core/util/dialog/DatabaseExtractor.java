/*
 * copyDatabaseFromAssets empties the app's databases directory and makes sure the directory
 * exists. It then walks the zip stream from the asset: directory entries become directories, and
 * file entries are copied byte for byte into files of the same name. deleteFilesIn and
 * ensureDirectory are the helpers for the first two steps.
 */
package com.garneria.lib.core.util.dialog;

import android.content.Context;

import com.garneria.lib.core.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the zipped database asset, named database_name plus ".jpg", into the app's databases
 * directory.
 */
public class DatabaseExtractor {

    /**
     * Deletes only the direct entries of the directory; File.delete fails on a subdirectory that
     * is not empty, and this method does not recurse.
     */
    private static void deleteFilesIn(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }

    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
    }

    public static void copyDatabaseFromAssets(Context context)
            throws IOException {
        // Builds the databases path from the package name rather than asking the Context for it.
        String path = "/data/data/" + context.getApplicationContext().getPackageName() + "/databases/";
        byte[] bytes = new byte[2048];
        InputStream inputStream =
                context.getAssets().open(context.getString(R.string.database_name) + ".jpg");
        // Clearing first means that no file from an earlier extraction remains beside the new one.
        deleteFilesIn(new File(path));
        ensureDirectory(path);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry = null;
        // getNextEntry moves the stream to the start of the next entry and returns null after the
        // last one.
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
                ensureDirectory(path + zipEntry.getName());
            } else {
                FileOutputStream fileOutputStream =
                        new FileOutputStream(path + zipEntry.getName());
                BufferedOutputStream destination =
                        new BufferedOutputStream(fileOutputStream, 2048);
                /* read the zip entry and write it to your filesystem */
                int count;
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one file.
                while ((count = zipInputStream.read(bytes, 0, 2048)) != -1) {
                    destination.write(bytes, 0, count);
                }
                destination.flush();
                destination.close();
                fileOutputStream.flush();
                zipInputStream.closeEntry();
                fileOutputStream.close();
            }
        }
        zipInputStream.close();
    }

}
