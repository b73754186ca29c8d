/*
 * Captures microphone audio and plays a received audio stream, both as 16-bit mono PCM.
 * startRecording opens an AudioRecord and starts RecordThread, which reads 10 ms frames, hands
 * each to JNat.sendAudioBuffer for the chosen channel and, if a listener is set, posts a level to
 * the main thread. stopRecording clears the flag and joins the thread, which releases the recorder
 * itself. Playback uses one AudioTrack guarded by playLock: startPlayout creates it, writePlayback
 * feeds it data for the current stream id, and stopPlayout releases it.
 */
package com.lanlafen.global;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlafen.core.JNat;

import java.nio.ByteBuffer;

public class SimplexAudioManager {

    private AudioRecord recorder;
    private static SimplexAudioManager instance = null;
    private int playSampleRate = 8000;
    private AudioTrack playTrack;
    private int recordSampleRate = 8000;
    private Object playLock = new Object();
    public static SimplexAudioManager getInstance() {
        if (instance == null) {
            synchronized (SimplexAudioManager.class) {
                if (instance == null)
                    instance = new SimplexAudioManager();
            }
        }
        return instance;
    }

    private int playStreamId = 0;
    private ByteBuffer pcmBuffer;
    private int channelId = 0;

    /**
     * Fails while a recorder still exists, so calling startRecording twice without stopRecording
     * returns false the second time.
     */
    private boolean initRecorder(int sampleRate) {
        if (recorder != null)
            return false;
        if(recordSampleRate != sampleRate){
            recordSampleRate = sampleRate;
        }
        // 10 ms of 16-bit mono PCM
        pcmBuffer = ByteBuffer.allocateDirect((recordSampleRate/100) * 2);
        int minBufferSize = AudioRecord.getMinBufferSize(recordSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE)
            return false;
        // The buffer is at least twice the platform minimum and never smaller than one frame; at
        // 8000 Hz a frame is 8000/100*2 = 160 bytes.
        int bufferSize = Math.max(minBufferSize * 2, pcmBuffer.capacity());
        try {
            recorder = new AudioRecord(AudioSource.VOICE_COMMUNICATION,
                    recordSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        // An AudioRecord can be built without an exception yet fail to initialize; releasing it
        // and clearing the field lets a later call try again.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            return false;
        }
        return true;
    }
    Handler handler = new Handler(Looper.getMainLooper());
    long lastTime = 0L;
    /**
     * Fails if a track already exists; stopPlayout clears it.
     */
    private boolean initPlayTrack() {
        try {
            int bufferSize = AudioTrack.getMinBufferSize(playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (playTrack != null) {
                Log.e("SimplexAudioManager", "error initTrack");
                    return false;
            }
            try {
                playTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        playSampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                Log.e("SimplexAudioManager", "error initTrack");
                return false;
            }

            if (playTrack.getState() != AudioTrack.STATE_INITIALIZED){
                Log.e("SimplexAudioManager", "error initTrack");
                playTrack.release();
                playTrack = null;
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("SimplexAudioManager", "error initTrack");
            return false;
        }

    }
    private LevelListener levelListener;
    private class RecordThread extends Thread {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                while (recording) {
                    // Each frame gets a fresh array, so the buffer handed to sendAudioBuffer is
                    // never overwritten by the next read.
                    int frameBytes = recordSampleRate/100*2;
                    byte[] dt = new byte[frameBytes];
                    if (recorder.read(dt, 0, frameBytes) > 0) {
                        JNat.getInstance().sendAudioBuffer(channelId,dt,frameBytes,recordSampleRate);
                        // Copying the listener into a local means the posted Runnable calls the
                        // listener seen at read time, even if setLevelListener changes it before
                        // the main thread runs.
                        final LevelListener listener = levelListener;
                        if(listener != null){
                            double rms = computeLevelDb(dt);
                            // Maps dB roughly onto 0 to 1, where 15 dB gives 0 and 33 dB gives 1.
                            // Silence (0 dB) gives about -0.83, and the value is not clamped.
                            float level = (float) ((rms -15)/18.0);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onLevel(level);
                                }
                            });
                        }
                        continue;
                    }
                    // A read returning zero or an error code sends nothing and retries after 1 ms.
                    sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("xxxx",e.getMessage());
            }
            // Runs on normal exit and after an exception. The thread stops and releases the
            // recorder and clears the field, so stopRecording's join guarantees initRecorder can
            // build a new one.
            try {
                if (recorder != null) {
                    recorder.stop();
                }
            } catch (IllegalStateException e) { }
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }

    }

    public interface LevelListener{
        public void onLevel(float db);
    }
    public void setLevelListener(LevelListener levelListener){
        this.levelListener = levelListener;
    }

    private RecordThread recordThread;
    private volatile boolean recording = false;

    public void setPlayStreamId(int streamId){
        this.playStreamId = streamId;
    }

    /**
     * Fails if a track already exists, so stopPlayout must come first. The track starts playing at
     * once, which lets writePlayback's play-state check pass.
     */
    public boolean startPlayout(){
        synchronized (playLock) {
            if (!initPlayTrack()) {
                return false;
            }
            playTrack.play();
            Log.e("SimplexAudioManager", "start playout");


            return true;
        }
    }
    /**
     * Returns false without starting a thread if the recorder cannot be created or started, or
     * does not report RECORDSTATE_RECORDING; each of these failures after creation also releases
     * it. The thread reads channelId for every frame.
     */
    public boolean startRecording(Context context, int sampleRate,int channelId) {
        if (!initRecorder(sampleRate)) {
            return false;
        }
        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            Log.e("SimplexAudioManager", "startRecording failed");
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return false;
        }
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            Log.e("SimplexAudioManager", "startRecording failed");
            recorder.release();
            recorder = null;
            return false;
        }
        recording = true;
        this.channelId = channelId;
        recordThread = new RecordThread();
        recordThread.start();
        return true;
    }
    public void stopPlayout(){
        synchronized (playLock) {
            if (playTrack == null || playTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                return;
            }
            try {
                playTrack.stop();
            } catch (Exception e) { }
            playTrack.release();
            playTrack = null;
            Log.e("SimplexAudioManager", "stop playout");
        }
    }

    /**
     * Blocks until the thread has exited and released the recorder. With no thread, it only clears
     * the flag.
     */
    public void stopRecording() {
        recording = false;
        try {
            if (recordThread != null)
                recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordThread = null;
    }
    /**
     * Data for any other stream id is dropped before the lock is taken. A new sample rate rebuilds
     * the track: the field is updated first so initPlayTrack uses the new rate, and because
     * playLock is reentrant the nested stop and start run under the same lock. Once write is
     * reached, the method returns true whatever write reports.
     */
    public boolean writePlayback(int streamId,byte[] data, int length,int playSampleRate){
        if(streamId != this.playStreamId) return false;
        synchronized (playLock) {
            if (playTrack == null)
                return false;
            if (playTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                return false;
            if (this.playSampleRate != playSampleRate) {
                this.playSampleRate = playSampleRate;
                stopPlayout();
                if (!startPlayout())
                    return false;
            }
            playTrack.write(data,0,length);
            return true;
        }
    }
    /**
     * Reads each little-endian sample and folds negative values with 65535 - sample, so -1 becomes
     * 0. The sum is divided by twice the byte count, and adding 1 keeps silence at 0 dB. Example:
     * 80 samples of magnitude 3996 in 160 bytes give 319680/320 = 999, and 10*log10(1000) = 30 dB.
     */
    private double computeLevelDb(byte[] pcm) {
        double sum = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            int low = pcm[i] & 0xFF;
            int high = pcm[i + 1] & 0xFF;
            int sample = low + (high << 8);

            if (sample >= 32768) {
                sample = 65535 - sample;
            }
            sum += Math.abs(sample);
        }
        double avg = sum / pcm.length  / 2;
        return 10*Math.log10(avg+1);
    }
}
