/*
 * Carries the compressor settings parsed from the "compressor" JSON object as seven final values,
 * each read back through one getter. Nothing is derived or validated: the active flag stays an int
 * rather than a boolean, and every value is returned exactly as received.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

public class Compressor {

    private final int compressorActive;
    private final float compressorAttack;
    private final int compressorRelease;
    private final int compressorKneeWidth;
    private final int compressorThreshold;
    private final float compressorRatio;
    private final float compressorOutputGain;

	/**
	 * Release, knee width and threshold are ints, so any fraction was already dropped by
	 * JSONParser's getInt. Attack, ratio and output gain keep float precision.
	 */
	public Compressor(int compressorActive, float compressorAttack, int compressorRelease,
                      int compressorKneeWidth, int compressorThreshold, float compressorRatio,
                      float compressorOutputGain) {
		this.compressorActive = compressorActive;
        this.compressorAttack = compressorAttack;
        this.compressorRelease = compressorRelease;
        this.compressorKneeWidth = compressorKneeWidth;
        this.compressorThreshold = compressorThreshold;
        this.compressorRatio = compressorRatio;
        this.compressorOutputGain = compressorOutputGain;
	}

	public int getCompressorActive() {
		return compressorActive;
	}

	public float getCompressorAttack() {
		return compressorAttack;
	}

	public int getCompressorRelease() {
		return compressorRelease;
	}

	public int getCompressorKneeWidth() {
		return compressorKneeWidth;
	}

	public int getCompressorThreshold() {
		return compressorThreshold;
	}

	public float getCompressorRatio() {
		return compressorRatio;
	}

	public float getCompressorOutputGain() {
		return compressorOutputGain;
	}

}
