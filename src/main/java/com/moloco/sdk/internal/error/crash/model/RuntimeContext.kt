/*
 * Serializable runtime name and optional version; the name is ART unless the caller passes
 * another.
 */
package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.Serializable

@Serializable
internal class RuntimeContext(
    val name: String = DEFAULT_NAME,
    val version: String? = null,
) {
    companion object {
        const val DEFAULT_NAME = "ART"
    }
}
