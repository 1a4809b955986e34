/*
 * Unpacks a zip archive on disk into a folder, one entry at a time, through a single 4 KB buffer.
 */
package com.obdevex.kids.ui.iknowledge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks every entry of the zip file under dir, keeping the folders of the zip.
     */
    public static void unZipFiles(String zip, String dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are joined to dir as given, so "a/b.png" lands in dir/a/b.png.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for files too, because an archive need not list its
                // folder entries before its files.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                int len;
                // read returns -1 at the end of the current entry, which ends the copy for that
                // entry only; getNextEntry then moves on to the next one.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
        } finally {
            // The archive stream is closed even when an entry fails.
            in.close();
        }
    }
}
