/*
 * Loads and shrinks images. getBitmap decodes a file at a power-of-two reduced size so that
 * neither side exceeds a bound. The two compress methods use a bound of 2048 and encode 80-quality
 * JPEG, either to a file with width, height and orientation copied into its EXIF data, or to a
 * byte array. loadFixedSizeBitmap instead builds a Fresco controller that asks the image pipeline
 * to resize to given dimensions.
 */
package com.obdevex.kids.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Decodes the file twice. The bounds-only pass fills outWidth and outHeight without allocating
     * pixels, and the second pass decodes with the computed sample size. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap getBitmap(String imagePath, int requestSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, requestSize);
        // Must be reset, or the second decode would also return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Doubles the sample size until both sides fit within requestSize, treated as a square bound.
     * Example: 4000x3000 with 2048 gives 1 (4000 too big), then 2 (2000x1500), so the result is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requestSize) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while (width / inSampleSize > requestSize || height / inSampleSize > requestSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Passing the old controller lets Fresco reuse it for the same view instead of starting from
     * scratch on every bind.
     */
    public static DraweeController loadFixedSizeBitmap(Uri uri, int width, int height, DraweeController oldController) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        return Fresco.newDraweeControllerBuilder()
                .setOldController(oldController)
                .setImageRequest(request)
                .build();
    }

    public static boolean compress(String imagePath, String savePath) {
        try {
            // If the file cannot be decoded the bitmap is null, the next call throws, and the
            // method returns false.
            Bitmap bitmap = getBitmap(imagePath, 2048);
            try (FileOutputStream fos = new FileOutputStream(new File(savePath))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                // Runs after compress has written the JPEG to savePath, because ExifInterface
                // reads and rewrites that file. The new width and height replace the source's
                // values; only the orientation is taken from the source.
                copyExifInfo(imagePath, savePath, bitmap.getWidth(), bitmap.getHeight());
            }
            bitmap.recycle();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same decode and JPEG settings as the file version, but it returns the bytes, carries no EXIF
     * orientation tag, and returns null on any failure.
     */
    public static byte[] compress(String imagePath) {
        try {
            Bitmap bitmap = getBitmap(imagePath, 2048);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            bitmap.recycle();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Failures here are only printed, so compress still reports success when the EXIF copy fails.
     */
    private static void copyExifInfo(String sourcePath, String savePath, int outputWidth, int outputHeight) {
        try {
            ExifInterface source = new ExifInterface(sourcePath);
            ExifInterface dest = new ExifInterface(savePath);
            dest.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(outputWidth));
            dest.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(outputHeight));
            dest.setAttribute(ExifInterface.TAG_ORIENTATION, source.getAttribute(ExifInterface.TAG_ORIENTATION));
            dest.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
