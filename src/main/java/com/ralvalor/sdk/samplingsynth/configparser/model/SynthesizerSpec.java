/*
 * Aggregates one complete parsed configuration: the note list, the cutoff tables and envelope
 * times, and the gain, attack, reverb, compressor and equalizer groups. It also holds the pedal
 * mode string and the format version. JSONParser.parseToSynthesizerSpec builds every part first,
 * then makes a single constructor call. Fields are final, but arrays and nested objects are shared
 * references. A caller that edits an array returned by a getter therefore changes what every other
 * holder of this spec sees.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

public class SynthesizerSpec {

    private final Note[] notes;
    /**
     * JSONParser sets this to the files array length, so it matches notes.length; this class does
     * not enforce that.
     */
    private final int filesCount;
    /**
     * Jagged: one row per velocity stage, and rows may differ in length.
     */
    private final float[][] cutoffLogControlPoints;
    private final float[] cutoffMidi;
    private final float[] cutoffVelocity;
    private final float releaseTime;
    private final float backToTopTime;
    private final GainPoints gainPoints;
    private final Reverb reverb;
    private final Compressor compressor;
    private final Equalizer equalizer;
    private final AttackPoints attackPoints;
    private final String sustainPedalMode;
    /**
     * Always 5 when built by JSONParser, since other versions are rejected before construction.
     */
    private final int version;

	/**
	 * Takes fourteen arguments, including two float[] and two float side by side, so argument
	 * order must match exactly; nothing is copied or validated.
	 */
	public SynthesizerSpec(Note[] notes, int filesCount, float[][] cutoffLogControlPoints,
                           float[] cutoffMidi, float[] cutoffVelocity, float releaseTime,
                           float backToTopTime, GainPoints gainPoints, Reverb reverb,
                           Compressor compressor, Equalizer equalizer, AttackPoints attackPoints,
                           String sustainPedalMode, int version) {
        this.notes = notes;
        this.filesCount = filesCount;
        this.cutoffLogControlPoints = cutoffLogControlPoints;
        this.cutoffMidi = cutoffMidi;
        this.cutoffVelocity = cutoffVelocity;
        this.releaseTime = releaseTime;
        this.backToTopTime = backToTopTime;
        this.gainPoints = gainPoints;
        this.reverb = reverb;
        this.compressor = compressor;
        this.equalizer = equalizer;
        this.attackPoints = attackPoints;
        this.sustainPedalMode = sustainPedalMode;
        this.version = version;
	}

    public Note[] getNotes() {
        return notes;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public float[][] getCutoffLogControlPoints() {
        return cutoffLogControlPoints;
    }

    public float[] getCutoffMidi() {
        return cutoffMidi;
    }

    public float[] getCutoffVelocity() {
        return cutoffVelocity;
    }

    public float getReleaseTime() {
        return releaseTime;
    }

    public float getBackToTopTime() {
        return backToTopTime;
    }

    public GainPoints getGainPoints() {
        return gainPoints;
    }

    public Reverb getReverb() {
        return reverb;
    }

    public Compressor getCompressor() {
        return compressor;
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public AttackPoints getAttackPoints() {
        return attackPoints;
    }

    public String getSustainPedalMode() {
        return sustainPedalMode;
    }

    public int getVersion() {
        return version;
    }
}
