package com.ralvalor.android.sdk.opusextractor;

public final class R {
    private R() { /* Prevent instantiation */ }
}
