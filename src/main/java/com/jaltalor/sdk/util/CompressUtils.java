/*
 * Turns gzip-compressed bytes into text by reading them through a gzip stream in 1024-byte chunks
 * into a growing buffer, then decoding the result as UTF-8. A truncated or non-gzip input throws
 * an IOException, which is logged and becomes a null return.
 */
package com.jaltalor.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class CompressUtils {

    /**
     * Un-gzips a response body into a UTF-8 string; null if it is not gzip data.
     */
    public static String strByteUnCompress(byte[] data) {
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read gives -1 only at the end of the decompressed data, and a short read copies just
            // len bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.e(e.toString());
            return null;
        }
    }
}
