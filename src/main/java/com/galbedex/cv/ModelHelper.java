/*
 * Copies the bundled tracker model files from the app assets into the external cache directory. It
 * also builds arrays of absolute paths to those copies, which callers can pass as tracker args.
 * load(Context) has to run first so that the files exist at the paths the getters return. It
 * copies the files one after another and stops at the first failure. It then logs the message and
 * returns false.
 */
package com.galbedex.cv;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ModelHelper {

    public static boolean load(final Context context) {
        try {
            // Any exception skips the remaining copies, but the files copied so far stay in the
            // cache directory.
            load(context, "nanotrack_backbone_sim_v1.onnx");
            load(context, "nanotrack_head_sim_v1.onnx");
            load(context, "nanotrack_backbone_sim_v2.onnx");
            load(context, "nanotrack_head_sim_v2.onnx");
            load(context, "object_tracking_vittrack_2023sep.onnx");
            load(context, "nanotrack_backbone_sim-opt.bin");
            load(context, "nanotrack_backbone_sim-opt.param");
            load(context, "nanotrack_head_sim-opt.bin");
            load(context, "nanotrack_head_sim-opt.param");
            return true;
        } catch (Exception e) {
            Log.e("CV", e.getMessage());
            return false;
        }
    }

    public static String[] getTrackVitArgs(Context context) {
        String[] args = {
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "object_tracking_vittrack_2023sep.onnx"
        };
        return args;
    }

    public static String[] getTrackNanoV1Args(Context context) {
        // Paths are listed head first, then backbone. Each name matches one copied by
        // load(Context).
        String[] args = {
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_head_sim_v1.onnx",
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_backbone_sim_v1.onnx",
        };
        return args;
    }

    public static String[] getTrackNanoV2Args(Context context) {
        String[] args = {
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_head_sim_v2.onnx",
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_backbone_sim_v2.onnx"
        };
        return args;
    }

    public static String[] getTrackNanoNcnnArgs(Context context) {
        // For each network, the .bin path comes before its .param path, head before backbone.
        String[] args = {
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_head_sim-opt.bin",
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_head_sim-opt.param",
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_backbone_sim-opt.bin",
                context.getExternalCacheDir().getAbsolutePath() + File.separator + "nanotrack_backbone_sim-opt.param"
        };
        return args;
    }


    // Copies an asset into the external cache directory, replacing any existing copy.
    private static void load(Context context, String name) throws Exception {
        File file = new File(context.getExternalCacheDir(), name);
        // The return value of delete is ignored. The stream opened below writes a new file either
        // way.
        if (file.exists())
            file.delete();
        // Try-with-resources closes both streams even when a read or write throws. The exception
        // then reaches load(Context).
        try (InputStream inputStream = context.getAssets().open(name);
             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            int len = -1;
            byte[] buffer = new byte[1024 * 4];
            // read returns -1 only at end of stream. Writing just len bytes keeps a short last
            // chunk from adding stale buffer bytes. For example, a 10000-byte asset is written as
            // 4096, 4096 and 1808 bytes.
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                fileOutputStream.flush();
            }
        }
    }
}
