/*
 * Tracks crash report delivery by scan id: mark a scan failed, schedule a retry at a UTC
 * epoch-millisecond time, or suspend while flushing pending work.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Tracks delivery attempts for pending crash reports.
 */
public interface CrashDeliveryQueue {
    void markFailed(long scanId, String reason);

    void scheduleRetry(long scanId, String reason, long nextAttemptAtUtcMs);

    Object flushPending(Continuation<? super Unit> $completion);
}
