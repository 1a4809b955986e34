/*
 * Fetches and replaces a terminal's icon in two ways. One way uses the shared NetworkClient: an
 * HTTP upload followed by a blocking socket request that records the uploaded URLs, or a query for
 * the stored narrow image URL. The other way is a direct binary socket exchange whose successful
 * replies lead to image bytes being cached in the app cache directory as "icon/<terminal id>". The
 * binary frames share a fixed prefix: one command byte, 32 bytes of user key and 16 bytes of
 * terminal id. Both binary methods retry once on KeyTimeoutException, stop on any other exception
 * and disconnect after every attempt.
 */
package com.obdevex.kids.logic;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.codec.CoderFactory;
import com.obdevex.kids.network.codec.KeyTimeoutException;
import com.obdevex.kids.network.request.FileUploadParams;
import com.obdevex.kids.network.request.GetTerminalIconUrlParams;
import com.obdevex.kids.network.request.UpdateTerminalIconUrlParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FileUploadResult;
import com.obdevex.kids.network.response.GetTerminalIconUrlResult;
import com.obdevex.kids.network.socket.SecureBinarySocketEngine;
import com.obdevex.kids.utils.IOUtil;

import java.io.File;
import java.io.FileOutputStream;

public class TerminalIconService {

    /**
     * Returned by load when the server answers 0x01 but the reply is too short to hold image
     * bytes; null means the request failed.
     */
    public static final String NO_ICON = "NO_ICON";

    public static String getIconUrl(String userkey, String userterminalid) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();

        GetTerminalIconUrlParams userParams = new GetTerminalIconUrlParams(userkey, userterminalid);
        GetTerminalIconUrlResult result = networkClient.socketBlockingRequest(GetTerminalIconUrlResult.class, userParams);
        // Yields null when there is no reply or the code is nonzero; otherwise yields the narrow
        // image URL from the nested result.
        return result != null && result.code == 0 ? result.result.narrowimageurl : null;
    }

    public static String updateIconUrl(String pictureFilePath, String userkey, String userterminalid) {
        NetworkClient networkClient = MyApplication.getInstance().getNetworkClient();

        // The extension is whatever follows the last dot, e.g. "dir/pic.png" gives "png"; with no
        // dot, lastIndexOf returns -1 and the whole path is used.
        String extraName = pictureFilePath.substring(pictureFilePath.lastIndexOf(".") + 1);

        FileUploadParams fileUploadParams = new FileUploadParams(extraName, "2", "1", "");
        FileUploadResult uploadResult = networkClient.http(fileUploadParams, new File(pictureFilePath), false, FileUploadResult.class);

        String narrowpathurl = null;
        // The terminal record is updated only after a successful upload, and that update's result
        // is ignored, so the narrow URL is returned even if the second step fails.
        if (uploadResult != null && uploadResult.code == 0) {
            narrowpathurl = uploadResult.result.narrowpathurl;
            UpdateTerminalIconUrlParams params = new UpdateTerminalIconUrlParams(userkey, userterminalid, uploadResult.result.syspathurl, uploadResult.result.narrowpathurl);
            networkClient.socketBlockingRequest(BasicResult.class, params);
        }
        return narrowpathurl;
    }

    public static String load(String userkey, String userterminalid) {
        CoderFactory coderFactory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
        SecureBinarySocketEngine socket = new SecureBinarySocketEngine("app.vendor.example", 11647, coderFactory);

        // getBytes uses the platform default charset; the copies below take exactly 32 and 16
        // bytes, so a shorter encoding throws before any connection is made and a longer one is
        // truncated.
        byte[] userkey_buffer = userkey.getBytes();
        byte[] userterminalid_buffer = userterminalid.getBytes();
        // Request layout: command 0x01 at index 0, key at 1..32, terminal id at 33..48.
        byte[] data = new byte[1 + 32 + 16];
        data[0] = 0x01;
        System.arraycopy(userkey_buffer, 0, data, 1, 32);
        System.arraycopy(userterminalid_buffer, 0, data, 33, 16);

        // The first KeyTimeoutException sets this flag and loops to reconnect; a second one ends
        // the loop, so there are at most two attempts.
        boolean error = false;
        while (true)
            try {
                socket.connect();
                socket.write(data);
                byte[] response = socket.read();
                if (response[0] == 0x01) {
                    //从response读取图片，写入本地文件，返回文件路径
                    int imageLength = response.length - 257;
                    // The reply is a 1-byte status plus a 256-byte block before the image, hence
                    // length − 257; e.g. a 1257-byte reply writes 1000 bytes from offset 257, and
                    // a reply shorter than 257 bytes gives NO_ICON.
                    if (imageLength >= 0) {
                        // One cached file per terminal, overwritten on each load; upload writes to
                        // the same path.
                        File iconFile = new File(MyApplication.getInstance().getCacheDir(), "icon/" + userterminalid);
                        File iconDirectory = iconFile.getParentFile();
                        if (!iconDirectory.exists())
                            iconDirectory.mkdirs();
                        FileOutputStream fileOutputStream = new FileOutputStream(iconFile);
                        fileOutputStream.write(response, 1 + 256, imageLength);
                        fileOutputStream.close();
                        return iconFile.getAbsolutePath();
                    } else
                        //没有头像
                        return NO_ICON;
                } else
                    //服务器错误
                    return null;
            } catch (KeyTimeoutException e) {
                e.printStackTrace();
                if (error) break;
                else error = true;
            } catch (Exception e) {
                // Any other failure, including an empty reply that makes response[0] throw, ends
                // the loop and returns null.
                e.printStackTrace();
                break;
            } finally {
                // finally also runs on the return paths, so the socket is disconnected after every
                // attempt, and each retry reconnects from scratch.
                socket.disconnect();
            }
        return null;
    }

    public static String upload(String pictureFilePath, String userkey, String userterminalid) {
        byte[] image = IOUtil.file2Bytes(pictureFilePath);
        // An unreadable file returns null without touching the network.
        if (image != null) {
            CoderFactory coderFactory = MyApplication.getInstance().getNetworkClient().getCoderFactory();
            SecureBinarySocketEngine engine = new SecureBinarySocketEngine("app.vendor.example", 11647, coderFactory);

            byte[] userkey_buffer = userkey.getBytes();
            byte[] userterminalid_buffer = userterminalid.getBytes();
            // Layout: command 0x02, key, terminal id, 256 zero bytes, then the image from offset
            // 305; e.g. a 1000-byte image gives a 1305-byte frame.
            byte[] bytes = new byte[1 + 32 + 16 + 256/*padding*/ + image.length];
            bytes[0] = 0x02;
            System.arraycopy(userkey_buffer, 0, bytes, 1, 32);
            System.arraycopy(userterminalid_buffer, 0, bytes, 33, 16);
            System.arraycopy(image, 0, bytes, 1 + 32 + 16 + 256, image.length);

            boolean error = false;
            while (true)
                try {
                    engine.connect();
                    engine.write(bytes);
                    // Only the first reply byte is checked; on 0x02 the uploaded bytes themselves
                    // become the cached icon that load would otherwise fetch.
                    if (engine.read()[0] == 0x02) {
                        File iconFile = new File(MyApplication.getInstance().getCacheDir(), "icon/" + userterminalid);
                        File iconDirectory = iconFile.getParentFile();
                        if (!iconDirectory.exists())
                            iconDirectory.mkdirs();
                        FileOutputStream fileOutputStream = new FileOutputStream(iconFile);
                        fileOutputStream.write(image);
                        fileOutputStream.close();
                        return iconFile.getAbsolutePath();
                    } else
                        //服务器错误
                        return null;
                } catch (KeyTimeoutException e) {
                    // Same single retry on key timeout as in load.
                    e.printStackTrace();
                    if (error) break;
                    else error = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                } finally {
                    engine.disconnect();
                }
        }
        return null;
    }
}
