/*
 * Pairs a file path with an int MIDI note number. JSONParser fills it from each "files" entry
 * after PathConverter maps the name.
 */
package com.ralvalor.sdk.samplingsynth.configparser.model;

public class Note {

    private final String filePath;
    private final int noteMidi;

	public Note(String filePath, int noteMidi) {
		this.filePath = filePath;
        this.noteMidi = noteMidi;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getNoteMidi() {
		return noteMidi;
	}

}
