package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * Configuration used to get the maximum number of tracks and the maximum number of simultaneous
 * notes.
 */
public class SamplingSynthConfig {
  /**
   * Plain holder; values are not validated.
   */
  private final int numberTracks;
  private final int maxNumberSimultaneousNotes;

  public SamplingSynthConfig(int numberTracks, int maxNumberSimultaneousNotes) {
    this.numberTracks = numberTracks;
    this.maxNumberSimultaneousNotes = maxNumberSimultaneousNotes;
  }

  public int getNumberTracks() {
    return numberTracks;
  }

  public int getMaxNumberSimultaneousNotes() {
    return maxNumberSimultaneousNotes;
  }
}
