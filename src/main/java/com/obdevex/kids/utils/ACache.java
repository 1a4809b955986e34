/*
 * Keeps a small disk cache for each named directory on top of OkHttp's DiskLruCache, storing
 * strings, PNG bitmaps, raw bytes and serialized objects. The static get hands out one shared
 * instance per name, opened under the app's external cache directory when storage allows and the
 * internal one otherwise. Each put and read first turns the caller's key into an MD5 hex name,
 * then writes or reads value slot 0 of that entry through Okio. A put only takes effect once its
 * editor commits. I/O failures are printed and swallowed, so a failed read returns null and a
 * failed write drops the value silently.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.SimpleArrayMap;

import com.obdevex.kids.components.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * 基于DiskLruCache的磁盘缓存，文件名由key的Md5生成;
 * 当Md5不可用时，直接使用String.valueOf(s.hashCode())作为文件名;
 * 支持存取String、Bitmap、byte[]、Serializable。
 */
public class ACache {
    /**
     * Every entry holds a single value, so all reads and writes use index 0.
     */
    private static final int VALUE_COUNT = 1;
    /**
     * Passed to DiskLruCache as the app version, which it records in the directory's journal
     * alongside each cache.
     */
    private static final int APP_VERSION = 1;
    /***
     * 缓存目录默认2M
     */
    private static final long MAX_SIZE = 1024 * 1024 * 2;

    //缓存
    private static SimpleArrayMap<String, ACache> mInstanceMap = new SimpleArrayMap<>();

    /***
     * 获取ACache对象
     * 缓存目录默认2M,如果想多个缓存目录 就需要多个instance
     * @return
     */
    public static ACache get(String uniqueName) {
        // Uses the defaults: version 1, one value per entry, and a size limit of 1024 * 1024 * 2 =
        // 2,097,152 bytes.
        return get(uniqueName, APP_VERSION, VALUE_COUNT, MAX_SIZE);
    }

    /***
     * 获取ACache对象
     * @return
     */
    public static ACache get(String uniqueName, int appVersion, int valueCount, long maxSize) {
        // One instance is kept per uniqueName for the life of the process, so all callers share
        // one DiskLruCache per directory. A later call with a different version, count or size for
        // the same name gets the first instance unchanged, unless it was deleted or closed.
        ACache instance = mInstanceMap.get(uniqueName);
        if (instance == null || instance.diskLruCache.isClosed()) {
            instance = new ACache(uniqueName, appVersion, valueCount, maxSize);
            mInstanceMap.put(uniqueName, instance);
        }
        return instance;
    }


    /**
     * Uses the external cache directory when external storage is mounted or built in, and the
     * internal cache directory otherwise; uniqueName becomes a subdirectory, e.g. "img" gives
     * <cache dir>/img.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        File cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir();
        } else {
            cachePath = context.getCacheDir();
        }
        return new File(cachePath, uniqueName);
    }

    private final DiskLruCache diskLruCache;

    /**
     * Needs MyApplication to exist already, because the directory is resolved from its context.
     */
    private ACache(String uniqueName, int appVersion, int valueCount, long maxSize) {
        File cacheDir = getDiskCacheDir(MyApplication.getInstance(), uniqueName);
        this.diskLruCache = DiskLruCache.create(FileSystem.SYSTEM, cacheDir, appVersion, valueCount, maxSize);
    }

    /**
     * Shared by the string methods and by key hashing, so text and key bytes are both UTF-8.
     */
    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * 保存 String数据 到 缓存中
     */
    public void put(String key, String value) {
        // Hashing turns any key into a 32-character lowercase hex name that is safe to use as a
        // file name, and the same key always maps to the same entry.
        key = md5Hex(key);
        try {
            // edit returns null while another editor is open on this entry, and in that case the
            // value is dropped without any error.
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor != null) {
                BufferedSink sink = Okio.buffer(editor.newSink(0));
                // The sink is closed before commit so that the buffered bytes reach the entry file
                // before it is published.
                sink.writeString(value, charset).close();
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 String数据
     */
    public String getString(String key) {
        key = md5Hex(key);
        String value = null;
        try {
            // Returns null when the key was never stored or has been evicted or removed, and the
            // method then returns null.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try (BufferedSource source = Okio.buffer(snapshot.getSource(0))) {
                    // Reads the whole of slot 0 as UTF-8 text.
                    value = source.readString(charset);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 保存 Bitmap数据 到 缓存中
     */
    public void put(String key, Bitmap bitmap) {
        key = md5Hex(key);
        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor != null) {
                BufferedSink sink = Okio.buffer(editor.newSink(0));
                // PNG is lossless and ignores the quality argument, so the bitmap is stored
                // exactly at its current size.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream());
                sink.close();
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 Bitmap数据
     */
    public Bitmap getBitmap(String key) {
        key = md5Hex(key);
        Bitmap bitmap = null;
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try (BufferedSource source = Okio.buffer(snapshot.getSource(0))) {
                    // decodeStream returns null for bytes it cannot decode, and that null is
                    // passed on to the caller.
                    bitmap = BitmapFactory.decodeStream(source.inputStream());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存 byte数据 到 缓存中
     */
    public void put(String key, byte[] bytes) {
        key = md5Hex(key);
        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor != null) {
                BufferedSink sink = Okio.buffer(editor.newSink(0));
                sink.write(bytes).close();
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 byte数据
     */
    public byte[] getByteArray(String key) {
        key = md5Hex(key);
        byte[] bytes = null;
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try (BufferedSource source = Okio.buffer(snapshot.getSource(0))) {
                    // Returns exactly the bytes stored by put(String, byte[]), with no length
                    // header.
                    bytes = source.readByteArray();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 保存 Serializable数据 到 缓存中
     */
    public void put(String key, Serializable value) {
        key = md5Hex(key);
        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor != null) {
                BufferedSink sink = Okio.buffer(editor.newSink(0));
                new ObjectOutputStream(sink.outputStream()).writeObject(value);
                sink.close();
                editor.commit();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 Serializable数据
     */
    public Object getSerializable(String key) {
        key = md5Hex(key);
        Object object = null;
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try (BufferedSource source = Okio.buffer(snapshot.getSource(0))) {
                    // readObject can also throw ClassNotFoundException, which is why the outer
                    // catch takes any Exception; a missing or incompatible class therefore yields
                    // null as well.
                    object = new ObjectInputStream(source.inputStream()).readObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 将缓存记录写入磁盘
     */
    public void flush() {
        try {
            // Writes pending journal records; values themselves reach their files when each editor
            // commits.
            diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭缓存
     */
    public void close() {
        try {
            // Once this cache is closed, the next static get for the same name builds a
            // replacement instance.
            diskLruCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将对应缓存文件删除
     */
    public void delete() {
        // Removes every entry file in this cache's directory and closes it. The instance stays
        // registered under its name in mInstanceMap until get opens the cache afresh.
        try {
            diskLruCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the key the same way put does, so the caller's original key finds the entry.
     */
    public void remove(String key) {
        try {
            diskLruCache.remove(md5Hex(key));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the 32-character hex of the 16-byte MD5 digest. If MD5 is unavailable it falls back
     * to the decimal hashCode, e.g. "a" gives "97", and keys with equal hashCodes then map to the
     * same entry.
     */
    private static String md5Hex(String s) {
        String hex;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes(charset));
            hex = ByteString.of(bytes).hex();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            hex = String.valueOf(s.hashCode());
        }
        return hex;
    }
}
