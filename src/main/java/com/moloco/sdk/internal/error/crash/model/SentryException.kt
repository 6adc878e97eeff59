/*
 * Models one exception as a serializable record, optionally nesting its mechanism and stack trace
 * for a Sentry crash report.
 */
package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type has no default, so callers must supply it.
 */
@Serializable
internal class SentryException(
    val type: String,
    val module: String? = null,
    val value: String? = null,
    @SerialName("thread_id") val threadId: Long? = null,
    val mechanism: SentryMechanism? = null,
    val stacktrace: SentryStacktrace? = null,
)
