/*
 * Holds the settings of the "reverb" JSON object: an int active flag, two int cutoffs, and floats
 * for color, length and wet level. All six are final and returned unchanged by their getters.
 * Nothing checks their ranges or how the two cutoffs relate.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

public class Reverb {

    private final int reverbActive;
    private final int reverbHPCutoff;
    private final int reverbLPCutoff;
    private final float reverbColor;
    private final float reverbLength;
    private final float reverbWet;

    public Reverb(int reverbActive, int reverbHPCutoff, int reverbLPCutoff, float reverbColor,
                  float reverbLength, float reverbWet) {
        this.reverbActive = reverbActive;
        this.reverbHPCutoff = reverbHPCutoff;
        this.reverbLPCutoff = reverbLPCutoff;
        this.reverbColor = reverbColor;
        this.reverbLength = reverbLength;
        this.reverbWet = reverbWet;

    }

    public int getReverbActive() {
        return reverbActive;
    }

    public int getReverbHPCutoff() {
        return reverbHPCutoff;
    }

    public int getReverbLPCutoff() {
        return reverbLPCutoff;
    }

    public float getReverbColor() {
        return reverbColor;
    }

    public float getReverbLength() {
        return reverbLength;
    }

    public float getReverbWet() {
        return reverbWet;
    }

}
