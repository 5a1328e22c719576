/*
 * Copies the planes of an android.media.Image into one packed byte array in I420 or NV21 layout,
 * following each plane's row stride and pixel stride. Plane 0 is copied as luma and planes 1 and 2
 * as the two chroma planes, each at half width and height. The output format only decides where
 * each plane starts and whether its samples land on every byte or every second byte.
 */
package com.galbedex.fpvplayer;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoImageUtils {
    private static final String TAG = "VideoImageUtils";
    /**
     * These are this class's own output selectors, not ImageFormat constants.
     */
    public static final int COLOR_FormatI420 = 1;
    public static final int COLOR_FormatNV21 = 2;

    /**
     * 检查图片格式是否支持
     */
    public static boolean isImageFormatSupported(Image image) {
        int format = image.getFormat();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
        }
        return false;
    }

    /**
     * 将 Image 转换为 I420 或 NV21 格式的字节数组, 失败时返回 null.
     */
    public static byte[] getYUVFromImage(Image image, int outFormat) {
        long time = System.currentTimeMillis();
        if (outFormat != COLOR_FormatI420 && outFormat != COLOR_FormatNV21) {
            throw new IllegalArgumentException("only support COLOR_FormatI420 " + "and COLOR_FormatNV21");
        }
        if (!isImageFormatSupported(image)) {
            throw new RuntimeException("can't convert Image to byte array, format " + image.getFormat());
        }
        try {
            Rect crop = new Rect(0, 0, image.getWidth(), image.getHeight());
            int imageFormat = image.getFormat();
            int width = crop.width();
            int height = crop.height();
            Image.Plane[] planes = image.getPlanes();
            // Sized from the source format's bits per pixel; for 12-bit YUV_420_888 at 1280x720
            // that is 1280*720*12/8 = 1382400 bytes, the Y plane plus two quarter-size chroma
            // planes.
            byte[] data = new byte[width * height * ImageFormat.getBitsPerPixel(imageFormat) / 8];
            // Scratch space for one strided row, sized from the luma plane's row stride.
            byte[] rowData = new byte[planes[0].getRowStride()];

            int channelOffset = 0;
            int outputStride = 1;
            for (int i = 0; i < planes.length; i++) {
                switch (i) {
                    case 0:
                        channelOffset = 0;
                        outputStride = 1;
                        break;
                    case 1:
                        // I420 puts U right after Y and V a quarter-plane later at w*h*1.25; NV21
                        // interleaves V then U after Y, so U starts at w*h+1 and V at w*h, both
                        // stepping by 2. For a 4x2 image NV21 gives Y at 0-7, V at 8 and 10, and U
                        // at 9 and 11.
                        if (outFormat == COLOR_FormatI420) {
                            channelOffset = width * height;
                            outputStride = 1;
                        } else if (outFormat == COLOR_FormatNV21) {
                            channelOffset = width * height + 1;
                            outputStride = 2;
                        }
                        break;
                    case 2:
                        if (outFormat == COLOR_FormatI420) {
                            channelOffset = (int) (width * height * 1.25);
                            outputStride = 1;
                        } else if (outFormat == COLOR_FormatNV21) {
                            channelOffset = width * height;
                            outputStride = 2;
                        }
                        break;
                }

                ByteBuffer buffer = planes[i].getBuffer();
                int rowStride = planes[i].getRowStride();
                int pixelStride = planes[i].getPixelStride();

                // 计算裁剪区域图像左上坐标points[0]，points[1]
                int[] points = new int[2];
                points[0] = crop.left;
                points[1] = crop.top;
                // U 和 V 分量会缩小两倍
                int shift = (i == 0) ? 0 : 1;
                int w = width >> shift;
                int h = height >> shift;
                // 定位到源数据的相应位置
                ((Buffer) buffer).position(rowStride * (points[1] >> shift) + pixelStride * (points[0] >> shift));
                for (int row = 0; row < h; row++) {
                    int length;
                    // 对于紧密排列的图像
                    // 图像会在 channelOffset 逐行填充
                    if (pixelStride == 1 && outputStride == 1) {
                        // 计算出行数据的长度并读入
                        length = w;
                        buffer.get(data, channelOffset, length);
                        channelOffset += length;
                    } else { // 如果Native数据步长与目标不一致
                        // Reads exactly through the row's last sample rather than w*pixelStride
                        // bytes, so no byte past that sample is requested.
                        length = (w - 1) * pixelStride + 1;
                        buffer.get(rowData, 0, length);
                        // 设置目标数据待填充区域起点
                        for (int col = 0; col < w; col++) {
                            // rowData 中存放了1行数据
                            // 不同的图像分量会出现不同的填充
                            data[channelOffset] = rowData[col * pixelStride];
                            channelOffset += outputStride;
                        }
                    }
                    // 指向下一行
                    if (row < h - 1) {
                        ((Buffer) buffer).position(buffer.position() + rowStride - length);
                    }
                }
            }
            time = System.currentTimeMillis() - time;
            return data;
        } catch (Exception e) {
            // Any failure during the copy, such as a buffer underflow, yields null instead of an
            // exception, while the argument checks above still throw.
            return null;
        }
    }
}
