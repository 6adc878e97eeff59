/*
 * Holds the equalizer's int flag and two float arrays, center frequencies and gains, taken from
 * the "equalizer" JSON object.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

public class Equalizer {

    private final int equalizerActive;
    private final float[] equalizerCenterFrequencies;
    private final float[] equalizerGains;

	/**
	 * Stores the array references as given, and the getters return them, so a change by any holder
	 * is seen by all.
	 */
	public Equalizer(int equalizerActive, float[] equalizerCenterFrequencies, float[] equalizerGains) {
		this.equalizerActive = equalizerActive;
        this.equalizerCenterFrequencies = equalizerCenterFrequencies;
        this.equalizerGains = equalizerGains;
	}

	public int getEqualizerActive() {
		return equalizerActive;
	}

	public float[] getEqualizerCenterFrequencies() {
		return equalizerCenterFrequencies;
	}

	public float[] getEqualizerGains() {
		return equalizerGains;
	}

}
