/*
 * Java half of a native audio capture path, tied to the native side by the long handle given to
 * the constructor. InitRecording picks the format, allocates a direct ByteBuffer and passes it to
 * native code. It then builds an AudioRecord and, where the platform offers one, an echo canceler.
 * StartRecording runs a thread that keeps filling that same buffer and reports each full read to
 * native code, and StopRecording joins the thread and releases everything. Start refuses to run
 * before a successful Init, and Init may be repeated because it releases what the previous call
 * built.
 */
package glnk.audiodevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.os.Process;
import android.util.Log;

import glnk.io.GlnkService;

import java.nio.ByteBuffer;

class GlnkAudioRecord {
    private static final boolean DEBUG = false;

    private static final String TAG = "GlnkAudioRecord-Java";

    private static final int BITS_PER_SAMPLE = 16;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /**
     * 1000 / 10 gives 100 chunks per second; with 2 bytes per 16-bit frame, 8000 Hz means 80
     * frames and 160 bytes per chunk.
     */
    private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;
    private static final int BYTES_PER_FRAME = BITS_PER_SAMPLE / 8;
    private static final int CHANNELS = 1;

    private final long nativeAudioRecord;
    private final AudioBaseVersion audioBase;

    private ByteBuffer byteBuffer;

    private int bytesPerBuffer;
    private int framesPerBuffer;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private AudioRecord audioRecord = null;
    private AudioRecordThread audioThread = null;

    private DefaultEchoCanceler aec = null;
    /**
     * Kept as a preference so that each canceler InitRecording creates is enabled or disabled to
     * match, whether EnableBuiltInAEC was called before or after.
     */
    private boolean useBuiltInAEC = false;

    private int mSampleRate;

    GlnkAudioRecord(Context context, long nativeAudioRecord) {
        Logd("ctor" + AudioUtils.getThreadInfo());
        this.nativeAudioRecord = nativeAudioRecord;
        if (AudioUtils.runningOnJellyBeanOrHigher()) {
            audioBase = new AudioOnJellyBeanOrHigher();
        } else {
            audioBase = new AudioBaseVersion();
        }
    }

    @SuppressLint("NewApi")
    public static boolean BuiltInAECIsAvailable() {
        if (!AudioUtils.runningOnJellyBeanOrHigher()) {
            return false;
        }
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * With no canceler yet it only stores the flag and returns true; false comes from a pre-Jelly
     * Bean platform or a live canceler that rejects the change.
     */
    private boolean EnableBuiltInAEC(boolean enable) {
        Logd("EnableBuiltInAEC(" + enable + ")");
        if (!AudioUtils.runningOnJellyBeanOrHigher()) {
            return false;
        }
        useBuiltInAEC = enable;
        if (aec != null) {
            int ret = aec.setEnabled(enable);
            if (ret != AudioEffect.SUCCESS) {
                Loge("AcousticEchoCanceler.setEnabled failed");
                return false;
            }
            Logd("AcousticEchoCanceler.getEnabled: " + aec.getEnabled());
        }
        return true;
    }

    /**
     * Returns frames per 10 ms chunk on success, for example 80 at 8000 Hz, or -1 on any failure.
     */
    private int InitRecording(int channels, int sampleRate) {
        if (channels == 1) {
            channelConfig = AudioFormat.CHANNEL_IN_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        }

        mSampleRate = sampleRate;
        framesPerBuffer = mSampleRate / BUFFERS_PER_SECOND;
        bytesPerBuffer = BYTES_PER_FRAME * framesPerBuffer;

        int minRecordBufferSizeInByte = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

        // At 8000 Hz the buffer holds exactly one 10 ms chunk. Other rates use the platform
        // minimum, so each read delivers that many bytes; a rate the platform refuses gives -1.
        if (sampleRate == 8000) {
            byteBuffer = ByteBuffer.allocateDirect(bytesPerBuffer);
        } else {
            if (minRecordBufferSizeInByte < 0) {
                return -1;
            }
            byteBuffer = ByteBuffer.allocateDirect(minRecordBufferSizeInByte);
        }


        Logd("byteBuffer.capacity: " + byteBuffer.capacity());

        // Native code receives the buffer before any recorder exists; the capture thread later
        // reads into this same object.
        nativeCacheDirectBufferAddress(byteBuffer, nativeAudioRecord);

        Logd("AudioRecord.getMinBufferSize: " + minRecordBufferSizeInByte);

        // Anything from an earlier call is released first, so a repeated InitRecording does not
        // keep two recorders.
        if (aec != null) {
            aec.release();
            aec = null;
        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        // At 8000 Hz the recorder still gets at least the platform minimum although each read
        // takes only 160 bytes; a 640-byte minimum, say, gives a 640-byte recorder buffer.
        int bufferSizeInBytes = Math.max(byteBuffer.capacity(), minRecordBufferSizeInByte);
        Logd("bufferSizeInBytes: " + bufferSizeInBytes);

        try {
            // VOICE_COMMUNICATION is the default; MIC replaces it when GlnkService reports double
            // audio off, and a source specified in GlnkService overrides both.
            int source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            if(!GlnkService.getInstance().getDoubleAudio()) {
                source = MediaRecorder.AudioSource.MIC;
                Log.d("GlnkAudioRecord-Java","goto mic");
            }
            if (GlnkService.mbIsSpecAudiosource) {
                source = GlnkService.mnAudiosource;
                Log.e("GlnkAudioRecord-Java", "spec mnAudiosource = " + GlnkService.mnAudiosource);
            }
            if (sampleRate == 8000) {
                audioRecord = new AudioRecord(source, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
            } else {
                audioRecord = new AudioRecord(source, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minRecordBufferSizeInByte);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return -1;
        }

        // A constructed AudioRecord can still be uninitialized, so its state is checked and the
        // object released.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return -1;
        }

        // If the canceler cannot be created or enabled, -1 is returned while audioRecord stays
        // allocated until the next InitRecording or StopRecording.
        if (BuiltInAECIsAvailable()) {
            aec = AndroidAcousticEchoCanceler.create(audioRecord);
            if (aec == null) {
                Loge("AcousticEchoCanceler.create failed");
                return -1;
            }

            int enable = aec.setEnabled(useBuiltInAEC);
            if (enable != AudioEffect.SUCCESS) {
                Loge("AcousticEchoCanceler.setEnabled failed");
                return -1;
            }

            Logd("AcousticEchoCanceler.getEnabled: " + aec.getEnabled());
        }
        return framesPerBuffer;
    }

    private boolean StartRecording() {
        Logd("StartRecording");
        if (audioRecord == null || audioThread != null) {
            return false;
        }

        audioThread = new AudioRecordThread("AudioRecordJavaThread");
        audioThread.start();
        return true;
    }

    private boolean StopRecording() {
        Logd("StopRecording");
        // Without a running thread it still releases the canceler and recorder, but returns false.
        if (audioThread == null) {
            if (aec != null) {
                aec.release();
                aec = null;
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            return false;
        }

        // The join comes before release so the thread never reads from a released AudioRecord; the
        // thread calls stop itself as it exits.
        audioThread.joinThread();
        audioThread = null;

        if (aec != null) {
            aec.release();
            aec = null;
        }

        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        return true;
    }

    private static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    private class AudioRecordThread extends Thread {
        /**
         * volatile so the false written by joinThread on the caller's thread is seen by the
         * capture loop.
         */
        private volatile boolean keepAlive = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Logd("AudioRecordThread" + AudioUtils.getThreadInfo());

            try {
                // If recording cannot start the thread simply ends; StopRecording can still join
                // it normally.
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Loge("AudioRecord.startRecording failed: " + e.getMessage());
                return;
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
                return;
            }

            System.nanoTime();

            while (keepAlive) {
                int bytes = audioRecord.read(byteBuffer, byteBuffer.capacity());
                Logd("read bytesRead: " + bytes);
                // Only reads that fill the whole buffer reach native code; short reads and error
                // codes are dropped. Only ERROR_INVALID_OPERATION ends the loop, so other errors
                // retry.
                if (bytes == byteBuffer.capacity()) {
                    nativeOnDataRecorded(bytes, nativeAudioRecord);
                } else {
                    Loge("AudioRecord.read failed: " + bytes);
                    if (bytes == AudioRecord.ERROR_INVALID_OPERATION) {
                        keepAlive = false;
                    }
                }
            }

            try {
                // A failed stop is only logged, so the thread still exits.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                Loge("AudioRecord.stop failed: " + e.getMessage());
            }
            Logd("AudioRecordThread" + AudioUtils.getThreadInfo() + ", stop");
        }

        public void joinThread() {
            // The flag is cleared first so the loop exits after its current blocking read; join is
            // retried after interrupts, so this returns only once the thread has ended.
            keepAlive = false;
            while (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
    }

    private native void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer, long nativeAudioRecord);

    /**
     * Called after each full read with the byte count; the samples sit in the buffer given to
     * nativeCacheDirectBufferAddress.
     */
    private native void nativeOnDataRecorded(int bytes, long nativeAudioRecord);

    /**
     * With DEBUG false, Logd and Loge print nothing; the direct Log calls in InitRecording are
     * unaffected.
     */
    private static void Logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    private static void Loge(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
