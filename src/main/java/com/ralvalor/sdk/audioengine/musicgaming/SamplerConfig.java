/*
 * Immutable holder for sampler setup values; the getters are package-private, so only code in this
 * package reads them back.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public class SamplerConfig {
  private final int nbSamplePlayer;
  private final int nbChannelsInput;

  public SamplerConfig(int nbSamplePlayer, int nbChannelsInput){
    this.nbSamplePlayer = nbSamplePlayer;
    this.nbChannelsInput = nbChannelsInput;
  }

  int getNbSamplePlayer(){
    return this.nbSamplePlayer;
  }

  int getNbChannelsInput(){
    return this.nbChannelsInput;
  }
}
