package com.ralvalor.sdk.audioengine.musicgaming;

/** Enumeration that identifies the different data that need to be extracted on the disk. */
enum FileGroup {
  /** It represents the item linked to the sampler class. */
  Sampler("sampler"),
  /** The item linked to the sampling synth features. */
  SamplingSynth("sampling_synth"),
  /** The item linked to the recording feature. */
  Recorder("recorder");

  private final String directory;

  FileGroup(String directory) {
    // Used as a subfolder name under the shared resources directory.
    this.directory = directory;
  }

  /** Returns the directory name linked to the GroupFile. */
  public String getDirectoryName() {
    return directory;
  }
}
