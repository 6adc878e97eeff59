package com.moloco.sdk.internal.error.crash.model

/**
 * Identifier and timing values of a crash event.
 */
internal class EventMetadata(
    val timestamp: Long,
    val eventId: String,
    val duration: Long,
)
