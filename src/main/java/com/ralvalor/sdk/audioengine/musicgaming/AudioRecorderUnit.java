/*
 * Records engine output to a raw file through the native recorder and encodes it to AAC under a
 * state machine. startRecord moves Idle to Recording, stopRecord moves Recording to Pending, and
 * encodePendingRecord moves Pending to Encoding, then to Idle on success or back to Pending on
 * failure. A call made in the wrong state returns the BAD_STATUS code for the current state
 * instead of acting. Every state change and encoding result is reported to the optional listener.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import com.ralvalor.android.sdk.aacencoder.AacEncoderManager;

import java.io.File;

public class AudioRecorderUnit extends NativeAudioRecorderUnit {

    /**
     * One fixed name is used for every record, and startRecord is allowed only from Idle, so a
     * single raw record path is in use at a time.
     */
    private final static String RECORDER_RAW_FILE_NAME = "temp-record.mwma";

    private final AacEncoderManager aacEncoderManager;
    private final File rawMwmaFile;
    private RecorderState recorderState;
    private Listener listener;

    /**
     * Package-private and built by AudioEngine; the native recorder is created first because every
     * later call passes audioRecorderPointer.
     */
    AudioRecorderUnit(Context context, int numberChannels, float frameRate, int maxNumberFramesPerCycle) {
        super();

        this.audioRecorderPointer = nativeInitAudioRecorder(numberChannels, frameRate, maxNumberFramesPerCycle);

        File tmpFileGroupFolder = FileUtils.getTargetRootDirectory(context, FileGroup.Recorder);
        this.rawMwmaFile = new File(tmpFileGroupFolder, RECORDER_RAW_FILE_NAME);

        aacEncoderManager = new AacEncoderManager();
        recorderState = RecorderState.Idle;
    }

    public AudioRecorderResultCode startRecord() {
        if (recorderState != RecorderState.Idle) {
            return getBadStateError(recorderState);
        }

        nativeCreateRecord(audioRecorderPointer, rawMwmaFile.getAbsolutePath());
        nativeStartRecord(audioRecorderPointer);

        recorderState = RecorderState.Recording;
        notifyRecorderStateChanged();

        return AudioRecorderResultCode.SUCCESS;
    }

    public AudioRecorderResultCode stopRecord() {
        if (recorderState != RecorderState.Recording) {
            return getBadStateError(recorderState);
        }

        nativeStopRecord(audioRecorderPointer);
        recorderState = RecorderState.Pending;
        notifyRecorderStateChanged();

        return AudioRecorderResultCode.SUCCESS;
    }

    /**
     * Unlike the other transitions this has no state check: it deletes the native record and
     * returns to Idle from any state, including Recording or Encoding.
     */
    public void deletePendingRecord() {
        nativeDeleteRecord(audioRecorderPointer);
        recorderState = RecorderState.Idle;
        notifyRecorderStateChanged();
    }

    public AudioRecorderResultCode encodePendingRecord(final String targetAACFilePath) {
        if (recorderState != RecorderState.Pending) {
            return getBadStateError(recorderState);
        }

        File targetPathFile = new File(targetAACFilePath);
        // A path with no parent folder gives null here: there is no folder to create.
        File targetPathFileFolder = targetPathFile.getParentFile();
        if (targetPathFileFolder != null && !targetPathFileFolder.exists()) {
            if (!targetPathFileFolder.mkdirs()) {
                return AudioRecorderResultCode.ENCODER_FAILED_CREATE_OUTPUT_FILE;
            }
        }

        // The state becomes Encoding after the folder check, so a failed mkdirs leaves the record
        // Pending.
        recorderState = RecorderState.Encoding;
        notifyRecorderStateChanged();

        // Encoding runs on a new thread, so the SUCCESS returned below only means encoding
        // started; the listener callbacks and later state changes happen on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int aacEncoderManagerRetCode = aacEncoderManager.encode(rawMwmaFile.getAbsolutePath(), targetAACFilePath);
                AudioRecorderResultCode resultCode = AudioRecorderResultCode.convertAacEncoderResultCode(aacEncoderManagerRetCode);

                // On success the raw record is deleted and the finished path reported before the
                // state returns to Idle; on failure the raw record is kept and the state goes back
                // to Pending, so encodePendingRecord can be retried.
                if (resultCode == AudioRecorderResultCode.SUCCESS) {
                    nativeDeleteRecord(audioRecorderPointer);
                    notifyRecorderEncodingFinished(targetAACFilePath);
                    recorderState = RecorderState.Idle;
                    notifyRecorderStateChanged();
                } else {
                    notifyRecorderError(resultCode);
                    recorderState = RecorderState.Pending;
                    notifyRecorderStateChanged();
                }
            }
        }).start();

        return AudioRecorderResultCode.SUCCESS;
    }

    public RecorderState getRecorderState() {
        return recorderState;
    }

    public float getRecordingTimeInSeconds() {
        return nativeGetRecordingProgressSeconds(audioRecorderPointer);
    }

    public float getEncodingProgress() {
        return aacEncoderManager.getEncodeProgress();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Package-private; AudioEngine.destroy calls it during teardown.
     */
    void destroy() {
        aacEncoderManager.destroy();
        nativeDestroy(audioRecorderPointer);
    }

    private void notifyRecorderStateChanged() {
        if (listener == null) {
            return;
        }

        listener.onRecorderStateChanged(recorderState);
    }

    private void notifyRecorderEncodingFinished(String targetAudioFilePath) {
        if (listener == null) {
            return;
        }

        listener.onRecorderEncodingFinished(targetAudioFilePath);
    }

    private void notifyRecorderError(AudioRecorderResultCode resultCode) {
        if (listener == null) {
            return;
        }

        listener.onRecorderError(resultCode);
    }

    /**
     * Maps the state that blocked a call to its BAD_STATUS code; for example, stopRecord while
     * Idle returns BAD_STATUS_IDLE.
     */
    private static AudioRecorderResultCode getBadStateError(RecorderState recorderState) {
        switch (recorderState) {
            case Idle:
                return AudioRecorderResultCode.BAD_STATUS_IDLE;
            case Recording:
                return AudioRecorderResultCode.BAD_STATUS_RECORDING;
            case Pending:
                return AudioRecorderResultCode.BAD_STATUS_PENDING;
            case Encoding:
                return AudioRecorderResultCode.BAD_STATUS_ENCODING;

            default:
                throw new IllegalStateException("Unknown RecorderState -> " + recorderState);
        }
    }

    public interface Listener {
        void onRecorderStateChanged(RecorderState recorderState);

        void onRecorderError(AudioRecorderResultCode resultCode);

        void onRecorderEncodingFinished(String targetAudioFilePath);
    }
}
