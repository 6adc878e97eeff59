package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Detailed information about the device.
 */
@Serializable
internal class DeviceContext(
    /** The device's model. */
    val model: String? = null,
    /** The model's family without the specific version. */
    val family: String? = null,
    /** The device's architecture. */
    val arch: String? = null,
    /** The device's locale. */
    val locale: String? = null,
    /** The screen's height pixels. */
    @SerialName("screen_height_pixels")
    val screenHeightPixels: Int? = null,
    /** The screen's width pixels. */
    @SerialName("screen_width_pixels")
    val screenWidthPixels: Int? = null,
    /** Is the application running in an emulator. */
    val simulator: Boolean? = null,
)
