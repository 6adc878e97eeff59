/*
 * Lists four recorder states as a plain enum with no fields or methods.
 */
package com.ralvalor.sdk.audioengine.musicgaming;

public enum  RecorderState {Idle,Recording, Pending, Encoding}
