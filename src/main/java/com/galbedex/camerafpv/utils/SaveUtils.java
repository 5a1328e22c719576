/*
 * Copies captured photos and videos into the shared gallery under DCIM/<package name>, choosing a
 * storage route by Android version. On API 29 and above, images go into a MediaStore row that
 * stays pending until a JPEG is written into it and the pending flag is cleared. Below API 29 they
 * are written straight to a file that is then handed to the media scanner. Videos take the same
 * split, but the MediaStore route also requires the app to target API 29 and deletes the source
 * file once copied. Public entry points report a boolean and print exceptions instead of throwing.
 */
package com.galbedex.camerafpv.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class SaveUtils {
    private final static String TAG = "SaveUtils";


    /**
     * Drops a lowercase ".jpg" suffix because both save routes append ".jpg" again: "/x/IMG_1.jpg"
     * is saved as "IMG_1.jpg", while "IMG_1.JPG" would become "IMG_1.JPG.jpg". An undecodable file
     * gives a null bitmap and so false.
     */
    public static boolean saveImgFileToAlbum(Context context, String imageFile) {
        Log.d(TAG, "saveImgToAlbum() imageFile = [" + imageFile + "]");
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(imageFile);
            File file = new File(imageFile);
            String name = file.getName();
            if (name.endsWith(".jpg")) {
                name = name.substring(0, name.length() - ".jpg".length());
            }
            return saveBitmapToAlbum(context, bitmap, name);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap, String bitmapName) {
        if (bitmap == null) return false;
        // API 29 is Android Q; only the device version decides here, unlike the video path, which
        // also checks the app's target SDK.
        if (android.os.Build.VERSION.SDK_INT < 29) {
            return saveBitmapToAlbumBeforeQ(context, bitmap, bitmapName);
        } else {
            return saveBitmapToAlbumAfterQ(context, bitmap, bitmapName);
        }
    }

    //保存图片 -Q
    private static boolean saveBitmapToAlbumAfterQ(Context context, Bitmap bitmap, String bitmapName) {
        //设置保存参数到ContentValues中
        //设置媒体类型
        Uri external;
        boolean isSuccess = false;

        //ExternalStorageState: 返回外部存储设备的当前状态
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        //一个参数映射的集合
        ContentValues contentValues = getImageContentValues(context, bitmapName);
        //得到ContentResolver
        ContentResolver resolver = context.getContentResolver();
        //insert 将DB操作插入到“external”里面
        Uri insertUri = resolver.insert(external, contentValues);
        // A null Uri means the provider refused the insert, so nothing exists yet to delete.
        if (insertUri == null) {
            return false;
        }
        //获得指向文件的流
        OutputStream os = null;
        try {
            // The row was inserted with IS_PENDING 1, which keeps the half-written image out of
            // other apps' queries until the update below.
            os = resolver.openOutputStream(insertUri);
            //Compresss the data
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                throw new IOException("compress failed");
            }
            //去掉标记
            contentValues.clear();
            //标记完成
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // The values were cleared first so this update changes only the pending flag, not the
            // name, path or dates.
            resolver.update(insertUri, contentValues, null, null);
            isSuccess = true;
        } catch (Exception e) {
            // The pending row is deleted on any failure so no empty entry stays in the gallery.
            isSuccess = false;
            //有异常删除uri
            resolver.delete(insertUri, null, null);
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    //保存图片 - Before Q
    private static boolean saveBitmapToAlbumBeforeQ(Context context, Bitmap bitmap, String bitmapName) {
        //设置sd卡相册路径，注意是DIRECTORY_DCIM
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        // Writes DCIM/<package>/<name>.jpg; an existing file of that name is overwritten.
        File bmpFile = new File(file, context.getPackageName() + File.separator + bitmapName + ".jpg");
        boolean isSuccess;
        OutputStream os = null;
        try {
            if (!bmpFile.exists()) {
                // The results of mkdirs and createNewFile are ignored; a failure shows up as an
                // IOException when the stream is opened.
                bmpFile.getParentFile().mkdirs();
                bmpFile.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(bmpFile));
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            // Only this route recycles the bitmap, so callers must not reuse it after saving below
            // API 29.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The scan runs whether or not the write succeeded; its callback only logs.
        MediaScannerConnection.scanFile(context, new String[]{bmpFile.getAbsolutePath()}, new String[]{
                "image/*"
        }, (path, uri) -> Log.d(TAG, "saveImgToAlbum: " + path + " " + uri));
        return isSuccess;
    }

    /**
     * DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are in seconds, so 5,123 ms
     * is stored as 5. RELATIVE_PATH and IS_PENDING exist only from API 29, and this class calls
     * the method only on that route.
     */
    public static ContentValues getImageContentValues(Context mContext, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + mContext
                .getPackageName());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        return values;
    }

    //判断Q之前
    public static boolean saveVideoToAlbum(Context context, String videoFile) {
        Log.d(TAG, "cxc-saveVideoToAlbum() videoFile = [" + videoFile + "]");
        // An app targeting below 29 keeps the legacy file copy even on a newer device.
        if (android.os.Build.VERSION.SDK_INT < 29 || context.getApplicationInfo().targetSdkVersion < 29) {
            return saveVideoToAlbumBeforeQ(context, videoFile);
        } else {
            return saveVideoToAlbumAfterQ(context, videoFile);
        }
    }

    /**
     * 保存录制的视频 - 适配Android Q 原文件会被删除
     */
    private static boolean saveVideoToAlbumAfterQ(Context context, String videoFile) {
        Uri localContentUri = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            File file = new File(videoFile);
            long currentTimeMillis = System.currentTimeMillis();
            ContentValues contentValues = getVideoContentValues(context, file, currentTimeMillis);
            localContentUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            // Copies the bytes into the new row and then deletes the source, so the recording is
            // left only in the gallery.
            copyFileAfterQ(context, contentResolver, file, localContentUri);
            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(localContentUri, contentValues, null, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localContentUri));
            return true;
        } catch (Exception e) {
            // The row is deleted only if insert created one. If the copy itself failed, the source
            // file is not deleted.
            if (localContentUri != null) {
                context.getContentResolver().delete(localContentUri, null, null);
            }
            e.printStackTrace();
            return false;
        }
    }

    //判断Q之前
    private static boolean saveVideoToAlbumBeforeQ(Context context, String videoFile) {
        //设置sd卡相册路径，注意是DIRECTORY_DCIM
        File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File file2 = new File(videoFile);
        // Keeps the source file name; unlike the Q route, the source is left in place.
        File file = new File(file1, context.getPackageName() + File.separator + file2.getName());
        FileInputStream fis = null;
        BufferedOutputStream bos = null;
        try {
            //新建文件输入流并对它进行缓冲
            fis = new FileInputStream(file2);
            file.getParentFile().mkdirs();
            //新建文件输出流并对它进行缓冲
            bos = new BufferedOutputStream(new FileOutputStream(file));

            //缓冲数组
            byte[] b = new byte[1024];
            int len;
            // read returns -1 at the end of the file, which ends the loop; each pass writes only
            // the len bytes read, at most 1024.
            while ((len = fis.read(b)) > 0) {
                bos.write(b, 0, len);
            }
            // Closing here flushes the buffer before the scan, and setting bos to null stops the
            // finally block from closing it again.
            bos.close();
            bos = null;
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{
                    "video/*"
            }, (path, uri) -> Log.d(TAG, "saveVideoToAlbum: " + path + " " + uri));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 保存录制的视频 - 适配Android Q
     *
     * @throws IOException
     */
    private static void copyFileAfterQ(Context context, ContentResolver localContentResolver, File file, Uri localContentUri) throws IOException {
        // These guards repeat the check in saveVideoToAlbum, so on the only path that calls this
        // method neither of them returns early.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        if (context.getApplicationInfo().targetSdkVersion < 29) {
            return;
        }
        // try-with-resources closes the provider stream before the delete; an IOException from the
        // copy skips the delete and reaches the caller.
        try (OutputStream localOutputStream = localContentResolver.openOutputStream(localContentUri)) {
            Files.copy(file.toPath(), localOutputStream);
        }
        file.delete();
    }

    /**
     * 获取ContentValues
     */
    public static ContentValues getVideoContentValues(Context context, File file, long currentTimeMillis) {
        // The Images.Media constants name the shared MediaColumns columns, so they apply to the
        // video table as well. SIZE is 0 if the file is missing, and RELATIVE_PATH is added only
        // from API 29, where the column exists.
        ContentValues localContentValues = new ContentValues();
        if (Build.VERSION.SDK_INT >= 29) {
            localContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());
        }
        localContentValues.put(MediaStore.Images.Media.TITLE, file.getName());
        localContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);
        localContentValues.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeMillis / 1000);
        localContentValues.put(MediaStore.Images.Media.DATE_ADDED, currentTimeMillis / 1000);
        localContentValues.put(MediaStore.Images.Media.SIZE, file.length());
        return localContentValues;
    }


}
