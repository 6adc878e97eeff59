package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.Serializable

/**
 * Relevant mechanism data to inform Sentry of crash reason, handled status, etc.
 */
@Serializable
internal class SentryMechanism(
    val type: String,
    val handled: Boolean,
) {
    /**
     * Accepted values for the mechanism type, marking whether the crash was caught live or
     * reported from app exit info.
     */
    companion object {
        const val UNCAUGHT_TYPE = "UncaughtExceptionHandler"
        const val APP_EXIT_TYPE = "AppExitInfo"
    }
}
