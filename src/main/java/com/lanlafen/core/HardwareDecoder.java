/*
 * Wraps one Android MediaCodec video decoder that writes decoded frames into byte arrays supplied
 * by the caller instead of a surface. initDecoder (H.264, with SPS and PPS as codec-specific data)
 * or initDecoderH265 creates and starts the codec and caches its buffer arrays. decode then feeds
 * one compressed unit and copies back at most one frame, and deinitDecoder stops and releases the
 * codec. Only one codec is held at a time, in mCodec.
 */
package com.lanlafen.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class HardwareDecoder {
    private final String TAG = "HardwareDecoder";
    private MediaCodec mCodec = null;
    ByteBuffer []mInputBuffers;
    ByteBuffer []mOutputBuffers;
    /**
     * Reused by every decode call; after a successful dequeue its size is the byte count of the
     * decoded frame.
     */
    MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private static final String MIME_TYPE_H264 = "video/avc";
    private static final String MIME_TYPE_H265 = "video/hevc";

    /**
     * Returns true also when a codec already exists, and does not reconfigure it to the new width,
     * height or parameter sets.
     */
    public boolean initDecoder(int width,int height, byte[] sps, byte[] pps){
        try {
            if(mCodec == null){
                mCodec = MediaCodec.createDecoderByType(MIME_TYPE_H264);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE_H264,width,height);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
                mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                // With a null surface the codec outputs into the ByteBuffers that decode reads
                // from.
                mCodec.configure(mediaFormat, null, null, 0);
                mCodec.start();
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init decoder failed");
            deinitDecoder();
            return false;
        }
    }

    public void deinitDecoder(){
        try {
            if(mCodec!=null){
                // The nested finally runs release even if stop throws. The outer catch still
                // clears mCodec, so a fresh codec can be created later.
                try {
                    mCodec.stop();
                } finally {
                    mCodec.release();
                }
                mCodec = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deinit decoder failed");
            mCodec = null;
        }
    }

    /**
     * No csd buffers are set here, so parameter sets reach the codec only through the data passed
     * to decode.
     */
    public boolean initDecoderH265(int width,int height){
        try {
            if(mCodec == null){
                mCodec = MediaCodec.createDecoderByType(MIME_TYPE_H265);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE_H265,width,height);
                mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar);
                mCodec.configure(mediaFormat, null, null, 0);
                mCodec.start();
                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init decoder failed");
            deinitDecoder();
            return false;
        }
    }

    /**
     * Blocks until an input buffer is free and queues the length bytes with presentation time 0.
     * It then waits up to 10 ms for output, repeating only after buffer-change or format-change
     * notices, until a frame arrives or a wait times out. info is not cleared on entry, so a call
     * that yields no frame leaves it as it was. A copy failure sets only info[0] and info[1] to 0.
     */
    public void decode(byte[] buffer, int length, byte[] outBuffer,int []info){//info: width,height,colorFormat
        try {
            if(mCodec == null)
                return;
            int inputBufferIndex = mCodec.dequeueInputBuffer(-1);
            if(inputBufferIndex < 0) return;
            ByteBuffer ibuffer = mInputBuffers[inputBufferIndex];
            ibuffer.clear();
            try {
                // If put throws, because length exceeds buffer or the input buffer's room, the
                // index is queued back empty so the codec keeps that input buffer. The exception
                // then reaches the outer catch.
                ibuffer.put(buffer, 0, length);
            } catch (RuntimeException e) {
                mCodec.queueInputBuffer(inputBufferIndex,0,0,0,0);
                throw e;
            }
            mCodec.queueInputBuffer(inputBufferIndex,0,length,0,0);
            for (; ; )  {
                int outputBufferIndex = mCodec.dequeueOutputBuffer(mBufferInfo, 10000);
                if(outputBufferIndex >=0){
                    try {
                        ByteBuffer buf = mOutputBuffers[outputBufferIndex];
                        MediaFormat mediaFormat = mCodec.getOutputFormat();
                        int iWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                        int iHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        int colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        // For this color format the reported height may not match the buffer size.
                        // For example, 1920x1080 gives 1920*1080*3/2 = 3110400 bytes; if the codec
                        // reported 3133440, the height becomes (1080/32+1)*32 = 1088. A height
                        // already divisible by 32 still moves up a full 32 rows.
                        if(colorFormat!=MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar && colorFormat == 2141391876){
                            int size = iWidth*iHeight*3/2;
                            if(size!=mBufferInfo.size){
                                // try a height aligned to the next multiple of 32 rows
                                int alignedHeight = (iHeight/32+1)*32;
                                if(iWidth*alignedHeight*3/2 == mBufferInfo.size){
                                    iHeight = alignedHeight;
                                }
                            }
                        }
                        // outBuffer must hold at least width*height*3/2 bytes; a short array, or
                        // too few bytes in the codec buffer, throws into the catch below.
                        buf.get(outBuffer, 0, iWidth * iHeight * 3 / 2);
                        buf.clear();
                        mCodec.releaseOutputBuffer(outputBufferIndex, false);
                        info[0] = iWidth;
                        info[1] = iHeight;
                        info[2] = colorFormat;

                    } catch (Exception e) {
                        Log.e(TAG, "decode exception");

                        info[0] = 0;
                        info[1] = 0;
                        mCodec.releaseOutputBuffer(outputBufferIndex, false);


                    }
                    // Only one frame is taken per call; any further frames wait in the codec for
                    // the next decode.
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mOutputBuffers = mCodec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat mediaFormat = mCodec.getOutputFormat();
                    int colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);


                } else {
                    // Any other code, such as the 10 ms timeout, ends the call without a frame.
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "decode exception");

        }
    }
}
