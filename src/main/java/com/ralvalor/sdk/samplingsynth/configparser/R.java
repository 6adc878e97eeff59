package com.ralvalor.sdk.samplingsynth.configparser;

public final class R {
    private R() {}
}
