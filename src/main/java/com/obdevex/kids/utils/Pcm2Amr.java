package com.obdevex.kids.utils;

import android.media.AmrInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Pcm2Amr {

    /**
     * Returns the path of the .amr file, or null on an I/O error. Every ".pcm" in the path is
     * replaced. The input is raw PCM fed through AmrInputStream.
     */
    public static String convert(String fileName){
        String amrFileName = fileName.replace(".pcm", ".amr");
        try (InputStream is = new FileInputStream(fileName); AmrInputStream amrStream = new AmrInputStream(is)) {
            File amrFile = new File(amrFileName);
            amrFile.createNewFile();
            try (OutputStream os = new FileOutputStream(amrFile)) {
                byte[] buffer = new byte[1024];
                int len;
                // AMR file header "#!AMR\n"
                os.write(0x23);
                os.write(0x21);
                os.write(0x41);
                os.write(0x4D);
                os.write(0x52);
                os.write(0x0A);
                // The header bytes above must be written before the first frame. read returns 0 while
                // the encoder has no frame ready yet; the loop stops at -1.
                while ((len = amrStream.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            amrFileName = null;
        }
        return amrFileName;
    }
}
