package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Operating system context block of a crash report.
 *
 * The OS name defaults to "Android"; [apiLevel] holds the API level as an integer.
 */
@Serializable
internal class OsContext(
    val name: String = DEFAULT_NAME,
    val version: String? = null,
    val build: String? = null,
    @SerialName("api_level")
    val apiLevel: Int? = null,
) {
    /**
     * The defaults are used when no value is passed to the constructor.
     */
    companion object {
        const val DEFAULT_NAME = "Android"
    }
}
