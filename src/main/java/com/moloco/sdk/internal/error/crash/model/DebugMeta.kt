/*
 * Serializable holder whose only field, images, encodes a list of DebugImage entries under the key
 * images.
 */
package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.Serializable

@Serializable
internal class DebugMeta(val images: List<DebugImage>)
