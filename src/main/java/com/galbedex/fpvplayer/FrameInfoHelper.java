/*
 * Splits the start of an H.264 keyframe buffer into its SPS, PPS and IDR NAL units. Each unit is
 * returned behind a 4-byte 00 00 00 01 start code, whether the input used 3- or 4-byte codes.
 * splitH264NALU finds the boundaries by scanning only the first 100 bytes with a small state
 * machine, then copies from the full buffer, so the IDR part runs to the end of the input.
 * splitNALU applies this only to keyframes with codec type 1 and otherwise returns null.
 */
package com.galbedex.fpvplayer;

import com.galbedex.fpvplayer.ffmpeg.FrameInfo;

public class FrameInfoHelper {
    /**
     * 分离nalu(sps,pps,idr)
     */
    public static byte[][] splitH264NALU(byte[] bytes) {
        byte[] sps = null;
        byte[] pps = null;
        byte[] idr = null;
        int dataIndex = 0;
        int ppsStartIndex = 0;//pps start index
        int spsEndIndex = 0;//sps end index
        int idrPosition = 0;//idr start code index
        int idrStartIndex = 0;//idr nalu index
        // Boundaries are searched only in this prefix: the SPS, the PPS and the IDR header must
        // all begin within the first 100 bytes, or the result is null.
        int countLimit = 100;
        if (countLimit > bytes.length) {
            countLimit = bytes.length;
        }
        byte[] slice = new byte[countLimit];
        System.arraycopy(bytes, 0, slice, 0, slice.length);

        // Scan state: 1 inside the SPS, 2 once the SPS has ended, 3 inside the PPS, 4 once the PPS
        // has ended.
        byte status = 0;
        // The SPS (NAL type 7, the header's low five bits) must be the first unit; the position of
        // its header gives the start-code length used for the whole scan.
        if ((slice[4] & 0x1F) == 7) {//4 start code
            status = 1;
            dataIndex = 4;
        } else if ((slice[3] & 0x1F) == 7) {//3 start code
            status = 1;
            dataIndex = 3;
        }
        if (dataIndex == 0) {//no sps
            return null;
        }
        // The upper bound keeps slice[i + dataIndex], the header byte after a start code, inside
        // the prefix.
        for (int i = dataIndex - 1; i < slice.length - dataIndex - 1; i++) {
            if (dataIndex == 4) {//4个字节的头
                if (slice[i] == 0x00 && slice[i + 1] == 0x00 && slice[i + 2] == 0x00 && slice[i + 3] == 0x01) {
                    if (status == 1) {
                        // The first start code after the SPS marks where the SPS ends.
                        spsEndIndex = i;
                        status = 2;
                    } else if (status == 3) {
                        status = 4;
                        // The first start code after the PPS marks where the PPS copy ends.
                        idrPosition = i;
                    }
                    if ((slice[i + 4] & 0x1F) == 8) {//pps start
                        status = 3;
                        ppsStartIndex = i + 4;
                        // Skips past the start code; with the loop's i++, the scan resumes at the
                        // PPS header byte.
                        i += 3;
                    } else if ((slice[i + 4] & 0x1F) == 5) {//idr 数据
                        idrStartIndex = i + 4;
                        break;
                    }
                }
            } else {
                if (slice[i] == 0x00 && slice[i + 1] == 0x00 && slice[i + 2] == 0x01) {
                    if (status == 1) {
                        spsEndIndex = i;
                        status = 2;
                    } else if (status == 3) {
                        status = 4;
                        idrPosition = i;
                    }
                    if ((slice[i + 3] & 0x1F) == 8) {//pps start
                        status = 3;
                        ppsStartIndex = i + 3;
                        i += 2;
                    } else if ((slice[i + 3] & 0x1F) == 5) {//idr 数据
                        idrStartIndex = i + 3;
                        break;
                    }
                }
            }
        }
        // Returns null unless the SPS end, the PPS end and the IDR start were all found.
        if (spsEndIndex != 0 && idrPosition != 0 && idrStartIndex != 0) {
            // Example: with 4-byte codes, the SPS header at index 4 and the next start code at 20,
            // sps is 20 bytes long: a 4-byte start code followed by 16 bytes copied from index 4.
            sps = new byte[spsEndIndex - dataIndex + 4];
            pps = new byte[idrPosition - ppsStartIndex + 4];
            idr = new byte[bytes.length - idrStartIndex + 4];
            // New Java arrays are zero-filled, so setting index 3 completes each 00 00 00 01
            // prefix.
            sps[3] = 0x01;
            pps[3] = 0x01;
            idr[3] = 0x01;
            System.arraycopy(bytes, dataIndex, sps, 4, sps.length - 4);//copy sps
            System.arraycopy(bytes, ppsStartIndex, pps, 4, pps.length - 4);//copy pps
            System.arraycopy(bytes, idrStartIndex, idr, 4, idr.length - 4);//copy idr[keyframe]
            return new byte[][]{sps, pps, idr};
        }
        return null;
    }

    public static byte[][] splitNALU(FrameInfo frameInfo) {
        byte[][] naluArr = null;
        // Non-keyframes and other codec types return null, as does any keyframe that splitH264NALU
        // cannot split.
        if (frameInfo.isKeyFrame()) {
            if (frameInfo.getCodecType() == 1) {//h264 codec type
                naluArr = splitH264NALU(frameInfo.getData());
            }
        }
        return naluArr;
    }

}
