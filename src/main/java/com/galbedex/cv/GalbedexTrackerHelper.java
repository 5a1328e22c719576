/*
 * Wraps one native tracker handle behind synchronized methods, so calls on one instance never run
 * at the same time. createTracker builds a native tracker and stores its handle. setTarget gives
 * that tracker a starting box on a frame. detectionTarget asks it for the box in a later frame and
 * turns the result into a Rect. While the handle is zero, every call except createTracker does
 * nothing and returns false or null.
 */
package com.galbedex.cv;

import android.graphics.Rect;

import java.nio.ByteBuffer;

public class GalbedexTrackerHelper {

    public static final int TRACKER_TYPE_KCF = 0;
    public static final int TRACKER_TYPE_MIL = 1;
    public static final int TRACKER_TYPE_CSRT = 2;
    public static final int TRACKER_TYPE_VIT = 4;
    public static final int TRACKER_TYPE_NANO = 6;
    public static final int TRACKER_TYPE_NANO_NCNN = 7;

    static {
        System.loadLibrary("galbedex_cv_helper");
    }

    /**
     * Native tracker handle; zero means no tracker exists.
     */
    private long address = 0;

    public synchronized void createTracker(int type, String[] args){
        // Releasing first keeps the previous native tracker from being orphaned when this field is
        // overwritten.
        if(address != 0){
            releaseTracker();
        }
        if(args == null){
            address = nativeCreateTracker(false,type,null,0);
        }else{
            // The array length is passed separately; a null array is sent with length 0.
            address = nativeCreateTracker(false,type,args,args.length);
        }
    }

    public synchronized void releaseTracker(){
        if(address != 0){
            nativeReleaseTracker(address);
            // Zeroing makes a second release a no-op and stops later calls from passing a released
            // handle.
            address = 0;
        }
    }

    public synchronized boolean setTarget(ByteBuffer byteBuffer, int width,int height, int x, int y, int w, int h){
        if(address != 0){
            // A negative native status counts as failure.
            return nativeSetTarget(address,byteBuffer,width,height,x,y,w,h) >= 0;
        }
        return false;
    }

    // Native result is {x, y, width, height}.
    public synchronized Rect detectionTarget(ByteBuffer byteBuffer, int width,int height){
        if(address != 0){
            int[] rect = nativeDetectionTarget(address, byteBuffer,width,height);
            // For example, {10, 20, 30, 40} becomes Rect(10, 20, 40, 60). A null or short array
            // gives null.
            if(rect != null && rect.length >= 4)
                return new Rect(rect[0],rect[1],rect[0] + rect[2],rect[1] + rect[3]);
        }
        return null;
    }

    /**
     * The wrappers above always pass false for islockFocused.
     */
    private native long nativeCreateTracker(boolean islockFocused, int type, String[] args, int len);

    private native int nativeReleaseTracker(long address);

    private native int nativeSetTarget(long address,ByteBuffer byteBuffer, int width,int height, int x, int y, int w, int h);

    private native int[] nativeDetectionTarget(long address,ByteBuffer byteBuffer, int width,int height);

}
