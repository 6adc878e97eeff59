package com.ralvalor.sdk.audioengine.musicgaming;

/**
 * configuration used to get the expected number of player
 */
public class MultiPlayerConfig {
  /**
   * No range check; MultiPlayerUnit builds this many players.
   */
  private final int numberPlayers;
  public MultiPlayerConfig(int numberPlayers){
    this.numberPlayers = numberPlayers;
  }

  public int getNumberPlayers(){
    return numberPlayers;
  }
}
