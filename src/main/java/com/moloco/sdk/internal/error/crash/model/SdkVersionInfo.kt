/*
 * Serializable name and version pair; version has no default, so constructing or decoding needs
 * it.
 */
package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.Serializable

@Serializable
internal class SdkVersionInfo(
    val name: String = DEFAULT_NAME,
    val version: String,
) {
    companion object {
        const val DEFAULT_NAME = "moloco.sentry.android"
    }
}
