/*
 * Static helpers for Android bitmaps. They decode an image from a content Uri at a reduced sample
 * size, scale a bitmap to exact dimensions through a Matrix, resolve a Uri to a file path through
 * MediaStore, compress a bitmap to a file (optionally announcing it to the media scanner), and
 * build a solid placeholder. The methods share no state with each other, but the public statics
 * are mutable and visible to every caller.
 */
package com.lorritia.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapUtils {

	/**
	 * Public and non-final, so a write by any caller changes the value for the whole process.
	 */
	public static int maxWidth = 800;
	public static int maxHeight = 800;
	
	/**
	 * Created once when the class initializes; a fixed pool keeps its threads alive until shutdown
	 * is called on it.
	 */
	public static ExecutorService executor = Executors.newFixedThreadPool(20);//默认开启20条线程

    /**
     * 底图
     */
    public static Bitmap createPlaceholderBitmap() {
        // The 200x300 bitmap is filled opaque red.
        int defaultColor = Color.RED;
        int[] RGB = new int[3];
        RGB[0] = Color.red(defaultColor);
        RGB[1] = Color.green(defaultColor);
        RGB[2] = Color.blue(defaultColor);
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(RGB[0], RGB[1], RGB[2]));
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(ContentResolver cr, Uri uri) throws IOException {
        // Decode image size
        InputStream is = cr.openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream reads only the header and fills outWidth and
        // outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        int reqWidth = 1024;
        int reqHeight = 1024;

        // Images within 1024 in both directions keep inSampleSize 1. Otherwise each ratio is
        // rounded and the smaller one is used, so neither side drops below its target. For
        // example, 3000x2000 gives round(2.93)=3 and round(1.95)=2, so 2 is chosen and the decode
        // is about 1500x1000.
        if (width > reqWidth || height > reqHeight) {
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int heightRatio = Math.round((float) height / (float) reqHeight);

            inSampleSize = widthRatio < heightRatio ?
                widthRatio : heightRatio;
        }
        options.inSampleSize = inSampleSize;

        // Must be cleared, or the next decodeStream would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        InputStream in = cr.openInputStream(uri);
        try {
            is = cr.openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
        } catch (OutOfMemoryError o) {
            System.gc();
        }
        is.close();
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return createScaledBitmap(bitmap, width, height);
    }

    public static String getFilePath(Context context, Uri uri) {
        String file = "";
        if (uri != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            ContentResolver contentResolver = context.getContentResolver();
            // The result is the empty string when uri is null, when the query gives no cursor, or
            // when the cursor has no rows. getColumnIndexOrThrow throws if the DATA column is
            // missing, and finally still closes the cursor.
            Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);
            if(cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        file = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return file;
    }

    public static void saveBitmapAndScan(Context context, Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(format, 80, os);
            // Flushed before the scan, so the scanner reads the whole file.
            os.flush();
            // Asks the media scanner to index the new file so it shows up in media queries.
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(scanFileIntent);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers need no throws clause but
            // may still receive it.
            throw sneakyThrow(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }
    }

    private static Bitmap createScaledBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scale factors are target over source per axis, so 400x200 to 200x200 gives 0.5 and 1.0;
        // the aspect ratio is not kept.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap;
        try {
            // Filtering is on for smoother resampling. On OutOfMemoryError a garbage collection is
            // requested and the call is tried once more; a second failure propagates.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError o) {
            System.gc();
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return resizedBitmap;
    }

    public final static void save(final Bitmap bitmap, final File file, final Bitmap.CompressFormat format, final int quality) throws IOException {
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // finally closes the stream even if compress or flush throws, and the IOException
            // still reaches the caller.
            bitmap.compress(format, quality, os);
            os.flush();
        } finally {
            os.close();
        }
    }

    public final static void save(final Bitmap bitmap, final String filePath, final Bitmap.CompressFormat format, final int quality) throws IOException {
        save(bitmap, new File(filePath), format, quality);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the compiler demands no handling.
        // The RuntimeException return type lets callers write throw sneakyThrow(e), although the
        // method never returns.
        throw (T) thrown;
    }
    
}
