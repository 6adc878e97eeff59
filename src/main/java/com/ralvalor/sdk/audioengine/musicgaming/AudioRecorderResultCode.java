/*
 * Result codes of recorder calls: the BAD_STATUS values name the state that blocked a call, and
 * the ENCODER values come from mapping the AAC encoder's integer return.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public enum AudioRecorderResultCode {
    SUCCESS,

    BAD_STATUS_IDLE,
    BAD_STATUS_RECORDING,
    BAD_STATUS_PENDING,
    BAD_STATUS_ENCODING,

    ENCODER_FAILED_CREATE_OUTPUT_FILE,
    ENCODER_FAILED_READ_INPUT_FILE,
    ENCODER_MEDIA_CODEC_ERROR,
    ENCODER_UNKNOWN_ERROR;

    /**
     * Maps a return code of the AAC encoder to a result code.
     */
    public static AudioRecorderResultCode convertAacEncoderResultCode(int aacEncoderErrorCode) {
        switch (aacEncoderErrorCode) {
            case 0:
                return SUCCESS;

            case -10:
                return ENCODER_FAILED_CREATE_OUTPUT_FILE;

            case -20:
                return ENCODER_FAILED_READ_INPUT_FILE;

            // The four codes from -30 to -33 all collapse into one media codec error; any code not
            // listed becomes ENCODER_UNKNOWN_ERROR.
            case -30:
            case -31:
            case -32:
            case -33:
                return ENCODER_MEDIA_CODEC_ERROR;

            default:
                return ENCODER_UNKNOWN_ERROR;
        }
    }
}
