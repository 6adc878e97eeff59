package com.ralvalor.sdk.audioengine.musicgaming;

import android.content.Context;

import com.ralvalor.sdk.samplingsynth.SamplingSynthManager;
import com.ralvalor.sdk.samplingsynth.configparser.JSONParser;
import com.ralvalor.sdk.samplingsynth.configparser.model.SynthesizerSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The SampingSynthUnit is based on samples and replay sample notes bases in predefined
 * instrument configuration that can be created by the JSON parser or load from external
 * directory.*/
public class SamplingSynthUnit {

  private final Context appContext;

  private final SamplingSynthManager samplingSynthManager;

  SamplingSynthUnit(
      Context context,
      int numberTracks,
      int numberNotes,
      int maxNumberSimultaneousNotes,
      int frameRate,
      int maxFramesPerCycle) {
    // Stores the given context as is, not the application context.
    appContext = context;
    samplingSynthManager =
        new SamplingSynthManager(
            numberTracks,
            numberNotes,
            maxNumberSimultaneousNotes,
            frameRate,
            maxFramesPerCycle);
  }

  /** Load the instrument.*/
  public void load(InstrumentConfig instrumentConfig) {
    SynthesizerSpec synthesizerSpec = instrumentConfig.getSynthesizerSpec();
    samplingSynthManager.load(synthesizerSpec);
  }

  /** Create an instrument from a configuration stored in the assets.*/
  public InstrumentConfig createInternalInstrument(String configPath) {
    final String instrumentConfigAsString =
        JSONParser.loadJSONFromAssets(appContext.getAssets(), configPath);

    return createInstrument(instrumentConfigAsString, true);
  }

  /** Create an instrument from a configuration stored on the disk.*/
  public InstrumentConfig createExternalInstrument(String configPath) {
    final String instrumentConfigAsString = JSONParser.loadJSONFromDisk(configPath);

    return createInstrument(instrumentConfigAsString, false);
  }

  /** Send a note event to the Sampling Synth.*/
  public void playNote(int trackIndex, int pitch, int velocity) {
    // Message type 1: play note.
    samplingSynthManager.receiveMidiMessage(1, trackIndex, pitch, velocity);
  }

  /** Send a stop note event to the sampling synth.*/
  public void stopNote(int trackIndex, int pitch) {
    // Message type 2: stop note.
    samplingSynthManager.receiveMidiMessage(2, trackIndex, pitch, 0);
  }

  /** Set pedal status to the synth.*/
  public void setPedalStatus(int trackIndex, boolean isDown) {
    int messageType;
    if (isDown) {
      // Pedal down.
      messageType = 4;
    } else {
      // Pedal up.
      messageType = 5;
    }
    samplingSynthManager.receiveMidiMessage(messageType, trackIndex, 0, 0);
  }

  /** Stop all note on a track.*/
  public void stopAllNotes(int trackIndex) {
    // Message type 3: stop all notes.
    samplingSynthManager.receiveMidiMessage(3, trackIndex, 0, 0);
  }

  public void setNumberOfTracks(int numberOfTracks) {
    samplingSynthManager.setNumberOfTracks(numberOfTracks);
  }

  public long getNativePointer() {
    return samplingSynthManager.getNativePointer();
  }

  /** Destroy the samplingSynthManager*/
  void destroy() {
    samplingSynthManager.destroy();
  }

  private InstrumentConfig createInstrument(
      String configPathAsString, boolean isInternalInstrument) {
    final List<String> noteFilePaths = new ArrayList<>();
    SynthesizerSpec synthesizerSpec =
        new JSONParser(
                configPathAsString,
                new JSONParser.PathConverter() {
                  @Override
                  public String convertSourcePathToDiskPath(String sourcePath) {
                    try {
                      // Records the raw source path so the instrument's notes can later be
                      // requested for extraction.
                      noteFilePaths.add(sourcePath);
                      return FileUtils.convertSourcePathToTargetPath(
                          appContext, FileGroup.SamplingSynth, sourcePath);
                    } catch (IOException e) {
                      // IOException is rethrown unchecked, so createInstrument can fail with
                      // RuntimeException.
                      throw new RuntimeException(e);
                    }
                  }
                })
            .parseToSynthesizerSpec();
    return new InstrumentConfig(synthesizerSpec, noteFilePaths, isInternalInstrument);
  }

  /**
   * This class represent the configuration of an instrument. setting this configuration can be used
   * for instance to extract the note samples. the note samples can be extracted only if the
   * instrument has been created from an asset path
   */
  public static class InstrumentConfig {

    private final SynthesizerSpec synthesizerSpec;
    private final boolean isInternalInstrument;
    private final List<String> noteFilePaths;

    private InstrumentConfig(
        SynthesizerSpec synthesizerSpec, List<String> noteFilePaths, boolean isInternalInstrument) {
      this.synthesizerSpec = synthesizerSpec;
      this.isInternalInstrument = isInternalInstrument;
      // Defensive copy; the parser-filled list is not shared.
      this.noteFilePaths = new ArrayList<>(noteFilePaths);
    }

    /** Get note file paths*/
    public String[] getNoteFilePaths() {
      // Returns a new array on each call.
      return noteFilePaths.toArray(new String[noteFilePaths.size()]);
    }

    public boolean isInternalInstrument() {
      return isInternalInstrument;
    }

    SynthesizerSpec getSynthesizerSpec() {
      return synthesizerSpec;
    }
  }
}
