/*
 * Reads a synthesizer configuration as JSON text and turns it into a SynthesizerSpec. The static
 * loaders fetch the text from an Android asset or from a disk file. A JSONParser instance holds
 * that text and a PathConverter. parseToSynthesizerSpec builds one JSONObject and passes it to
 * private extract helpers; each helper pulls one key and narrows its numbers to float or int.
 * Every failure is an unchecked exception: JSON errors and loader I/O errors become
 * IllegalStateException, and an unsupported version becomes IllegalArgumentException.
 */
package com.ralvalor.sdk.samplingsynth.configparser;

import android.content.res.AssetManager;

import com.ralvalor.sdk.samplingsynth.configparser.model.AttackPoints;
import com.ralvalor.sdk.samplingsynth.configparser.model.Compressor;
import com.ralvalor.sdk.samplingsynth.configparser.model.Equalizer;
import com.ralvalor.sdk.samplingsynth.configparser.model.GainPoints;
import com.ralvalor.sdk.samplingsynth.configparser.model.Note;
import com.ralvalor.sdk.samplingsynth.configparser.model.Reverb;
import com.ralvalor.sdk.samplingsynth.configparser.model.SynthesizerSpec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Maps each note's "name" string from the JSON to the path stored in Note. extractNotes calls
     * it once per files entry, in array order, and stores the returned string unchanged, even if
     * it is null.
     */
    public interface PathConverter {
        String convertSourcePathToDiskPath(String sourcePath);
    }

    /**
     * Raw JSON text. It is not null-checked, so a null value only fails when
     * parseToSynthesizerSpec calls isEmpty on it, with a NullPointerException.
     */
    private final String jsonString;
    private final PathConverter pathConverter;

    /**
     * Only the converter is checked at construction, so a null converter fails here rather than
     * later inside extractNotes.
     */
    public JSONParser(String jsonString, PathConverter pathConverter) {
        if (pathConverter == null) {
            throw new NullPointerException("path converter cannot be null");
        }
        this.jsonString = jsonString;
        this.pathConverter = pathConverter;
    }


    /**
     * Nothing is cached, so each call reparses jsonString and calls the converter again for every
     * note.
     */
    public SynthesizerSpec parseToSynthesizerSpec() {
        // Empty text is rejected before parsing. Whitespace-only text passes this check, then
        // fails in the JSONObject constructor and ends as IllegalStateException.
        if (jsonString.isEmpty()) {
            throw new IllegalArgumentException("The given JSON string is empty.");
        }

        try {
            final JSONObject root = new JSONObject(jsonString);

            // The files array is fetched before the version check, so a document without it
            // reports a JSON error rather than an unsupported version.
            final JSONArray filesArray = root.getJSONArray("files");
            final int version = root.getInt("version");
            // Only version 5 is accepted. IllegalArgumentException is not a JSONException, so it
            // passes the catch below unwrapped.
            if (version != 5) {
                throw new IllegalArgumentException("Not supported version: " + version);
            }

            // Notes come out in the same order as the files array, one Note per entry.
            final Note[] notes = extractNotes(filesArray, pathConverter);
            // Numbers are read as double and narrowed to float, as in every helper, so values are
            // rounded to float precision; for example 0.1 becomes 0.1f.
            final float releaseTime = (float) root.getDouble("releaseTime");
            final float backToTopTime = (float) root.getDouble("backToTopTime");
            final float[][] cutoffLogControlPoints = extractCutoffLogControlPoints(root);
            final float[] cutoffMidi = extractFloatArray(root, "cutoffMidi");
            final float[] cutoffVelocity = extractCutoffVelocity(root);
            final GainPoints gainPoints = extractGainPoints(root);
            final Reverb reverb = extractReverb(root);
            final Compressor compressor = extractCompressor(root);
            final Equalizer equalizer = extractEqualizer(root);
            final AttackPoints attackPoints = extractAttackPoints(root);
            // Read as a plain string with no check against a set of allowed modes.
            final String sustainPedalMode = root.getString("sustainPedalMode");

            // filesCount is the files array length, so it always equals notes.length for a spec
            // built here.
            return new SynthesizerSpec(notes, filesArray.length(), cutoffLogControlPoints,
                    cutoffMidi, cutoffVelocity, releaseTime, backToTopTime, gainPoints,
                    reverb, compressor, equalizer, attackPoints, sustainPedalMode, version);
        } catch (JSONException e) {
            // A missing key or wrongly typed value in any helper ends here, with the JSONException
            // kept as the cause.
            throw new IllegalStateException("The given JSON string is wrong.", e);
        }
    }

    /**
     * The asset stream is closed inside loadJSON.
     */
    public static String loadJSONFromAssets(AssetManager assetManager, String configFile) {
        try {
            final InputStream inputStream = assetManager.open(configFile);
            return loadJSON(inputStream);
        } catch (IOException e) {
            // An asset that cannot be opened is reported here; read and close errors are wrapped
            // inside loadJSON instead.
            throw new IllegalStateException("loadJSONFromAssets failed", e);
        }
    }

    /**
     * Only a failed open is caught here; reading and closing errors are wrapped by loadJSON.
     */
    public static String loadJSONFromDisk(String configFile) {
        try {
            final InputStream inputStream = new FileInputStream(configFile);
            return loadJSON(inputStream);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("loadJSONFromDisk failed", e);
        }
    }

    /**
     * Takes ownership of the stream: the try-with-resources closes it on both return and failure,
     * which is why the callers never close it.
     */
    private static String loadJSON(InputStream inputStream) {
        try (InputStream closedOnExit = inputStream) {
            // Reading stops once the byte count that available() reports before the first read has
            // been consumed, or at end of stream. If that count is 0, the loop never runs and an
            // empty string is returned. Example: with 2500 available, the reads take 1024, 1024
            // and then 452, leaving length at 0.
            int length = inputStream.available();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readResult;
            while (length > 0 && (readResult = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readResult);
                length -= readResult;
            }

            // Bytes are decoded as UTF-8 only after all reads, so a multi-byte character split
            // across two 1024-byte chunks still decodes correctly.
            return byteArrayOutputStream.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("loadJSON failed", e);
        }
    }


    /**
     * Each files entry must be an object with an integer "nMIDI" and a string "name". One bad
     * entry aborts the whole parse.
     */
    private static Note[] extractNotes(JSONArray filesArray, PathConverter pathConverter) throws JSONException {
        final int filesCount = filesArray.length();
        final Note[] notes = new Note[filesCount];

        for (int i = 0; i < filesCount; i++) {
            final JSONObject jsonNote = filesArray.getJSONObject(i);
            final int midiValue = jsonNote.getInt("nMIDI");

            final String filePath = pathConverter.convertSourcePathToDiskPath(jsonNote.getString("name"));
            final Note note = new Note(filePath, midiValue);

            notes[i] = note;
        }
        return notes;
    }

    /**
     * Builds a jagged array with one row per velocity stage, each row as long as its own inner
     * JSON array. For [[0.5, 1.0], [2.0]] the result is float[2][] with rows of length 2 and 1. An
     * empty outer array yields float[0][].
     */
    private static float[][] extractCutoffLogControlPoints(JSONObject rootJSON) throws JSONException {
        final JSONArray jsonArray = rootJSON.getJSONArray("cutoffLogControlPoints");
        final int velocityStageCount = jsonArray.length();
        final float[][] cutoffLogControlPoints = new float[velocityStageCount][];

        for (int velocityStageIdx = 0; velocityStageIdx < velocityStageCount; velocityStageIdx++) {
            final JSONArray velocityPointsArray = jsonArray.getJSONArray(velocityStageIdx);
            final int pointCount = velocityPointsArray.length();
            cutoffLogControlPoints[velocityStageIdx] = new float[pointCount];

            for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                final double pointValue = velocityPointsArray.getDouble(pointIndex);
                cutoffLogControlPoints[velocityStageIdx][pointIndex] = (float) pointValue;
            }
        }
        return cutoffLogControlPoints;
    }

    /**
     * Converts "cutoffVelocity" element by element to float, giving the same result as
     * extractFloatArray(rootJSON, "cutoffVelocity").
     */
    private static float[] extractCutoffVelocity(JSONObject rootJSON) throws JSONException {
        final JSONArray jsonArray = rootJSON.getJSONArray("cutoffVelocity");
        final int size = jsonArray.length();
        final float[] cutoffVelocity = new float[size];

        for (int i = 0; i < size; i++) {
            final double pointValue = jsonArray.getDouble(i);
            cutoffVelocity[i] = (float) pointValue;
        }
        return cutoffVelocity;
    }

    /**
     * Keys are read in one order but passed in the constructor's positional order (vMini, gMini,
     * x1, y1, x2, y2, vMaxi, gMaxi). Swapping two same-typed arguments would still compile.
     */
    private static GainPoints extractGainPoints(JSONObject rootJSON) throws JSONException {
        final JSONObject gainPointsJSON = rootJSON.getJSONObject("gainPoints");
        // vMini and vMaxi go through getInt, so a fractional value such as 10.7 is truncated to
        // 10.
        final int vMini = gainPointsJSON.getInt("vMini");
        final int vMaxi = gainPointsJSON.getInt("vMaxi");
        final float gMini = (float) gainPointsJSON.getDouble("gMini");
        final float gMaxi = (float) gainPointsJSON.getDouble("gMaxi");
        final float x1 = (float) gainPointsJSON.getDouble("x1");
        final float x2 = (float) gainPointsJSON.getDouble("x2");
        final float y1 = (float) gainPointsJSON.getDouble("y1");
        final float y2 = (float) gainPointsJSON.getDouble("y2");

        return new GainPoints(vMini, gMini, x1, y1, x2, y2, vMaxi, gMaxi);
    }

    /**
     * The active flag and both cutoffs are ints and the rest are floats; no value is
     * range-checked.
     */
    private static Reverb extractReverb(JSONObject rootJSON) throws JSONException {
        final JSONObject reverbJSON = rootJSON.getJSONObject("reverb");
        final int reverbActive = reverbJSON.getInt("reverbActive");
        final int reverbHPCutoff = reverbJSON.getInt("reverbHPCutoff");
        final int reverbLPCutoff = reverbJSON.getInt("reverbLPCutoff");
        final float reverbColor = (float) reverbJSON.getDouble("reverbColor");
        final float reverbLength = (float) reverbJSON.getDouble("reverbLength");
        final float reverbWet = (float) reverbJSON.getDouble("reverbWet");

        return new Reverb(reverbActive, reverbHPCutoff, reverbLPCutoff, reverbColor,
                reverbLength, reverbWet);
    }

    /**
     * Attack, ratio and output gain stay float, while release, knee width and threshold go through
     * getInt and lose any fraction.
     */
    private static Compressor extractCompressor(JSONObject rootJSON) throws JSONException {
        final JSONObject compressorJSON = rootJSON.getJSONObject("compressor");
        final int compressorActive = compressorJSON.getInt("compressorActive");
        final float compressorAttack = (float) compressorJSON.getDouble("compressorAttack");
        final int compressorRelease = compressorJSON.getInt("compressorRelease");
        final int compressorKneeWidth = compressorJSON.getInt("compressorKneeWidth");
        final int compressorThreshold = compressorJSON.getInt("compressorThreshold");
        final float compressorRatio = (float) compressorJSON.getDouble("compressorRatio");
        final float compressorOutputGain = (float) compressorJSON.getDouble("compressorOutputGain");

        return new Compressor(compressorActive, compressorAttack, compressorRelease,
                compressorKneeWidth, compressorThreshold, compressorRatio, compressorOutputGain);
    }

    /**
     * Frequencies and gains are read as separate arrays and their lengths are not compared, so a
     * mismatch reaches Equalizer unchanged.
     */
    private static Equalizer extractEqualizer(JSONObject rootJSON) throws JSONException {
        final JSONObject equalizerJSON = rootJSON.getJSONObject("equalizer");
        final int equalizerActive = equalizerJSON.getInt("equalizerActive");
        final float[] equalizerCenterFrequencies = extractFloatArray(equalizerJSON, "equalizerCenterFrequencies");
        final float[] equalizerGains = extractFloatArray(equalizerJSON, "equalizerGains");

        return new Equalizer(equalizerActive, equalizerCenterFrequencies, equalizerGains);
    }

    /**
     * JSON keys end in "Mini"/"Maxi" while the locals and AttackPoints use "Min"/"Max"; renaming
     * either side must keep this mapping.
     */
    private static AttackPoints extractAttackPoints(JSONObject rootJSON) throws JSONException {
        final JSONObject attackPointsJSON = rootJSON.getJSONObject("attackPoints");
        final int vAttMin = attackPointsJSON.getInt("vAttMini");
        final float attMin = (float) attackPointsJSON.getDouble("attMini");
        final int vAttMax = attackPointsJSON.getInt("vAttMaxi");
        final float attMax = (float) attackPointsJSON.getDouble("attMaxi");
        final float ax1 = (float) attackPointsJSON.getDouble("ax1");
        final float ay1 = (float) attackPointsJSON.getDouble("ay1");
        final float ax2 = (float) attackPointsJSON.getDouble("ax2");
        final float ay2 = (float) attackPointsJSON.getDouble("ay2");

        return new AttackPoints(vAttMin, attMin, vAttMax, attMax, ax1, ay1, ax2, ay2);
    }

    /**
     * Shared by the root object and the equalizer object. Elements that cannot be read as numbers
     * make getDouble throw JSONException.
     */
    private static float[] extractFloatArray(JSONObject rootJSON, String arrayName) throws JSONException {
        final JSONArray jsonArray = rootJSON.getJSONArray(arrayName);
        final int size = jsonArray.length();
        final float[] floatArray = new float[size];

        for (int i = 0; i < size; i++) {
            final double pointValue = jsonArray.getDouble(i);
            floatArray[i] = (float) pointValue;
        }
        return floatArray;
    }
}
