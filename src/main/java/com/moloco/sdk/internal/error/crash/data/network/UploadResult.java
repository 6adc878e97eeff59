/*
 * Models the outcome of one crash upload as four variants of a single interface. Success and
 * Failure carry no data and expose a shared INSTANCE. RetryAfter carries a boxed delay in
 * milliseconds. StatusCode carries an integer code. Callers tell the variants apart by type check.
 */
package com.moloco.sdk.internal.error.crash.data.network;

/**
 * Result of a crash upload attempt.
 */
public interface UploadResult {
    final class Success implements UploadResult {
        public static final Success INSTANCE = new Success();
    }


    final class Failure implements UploadResult {
        public static final Failure INSTANCE = new Failure();
    }


    final class RetryAfter implements UploadResult {
        public final Long retryAfterMillis;

        public RetryAfter(Long retryAfterMillis) {
            super();
            this.retryAfterMillis = retryAfterMillis;
        }

        public final Long getRetryAfterMillis() {
            return this.retryAfterMillis;
        }
    }


    final class StatusCode implements UploadResult {
        public final int code;

        public StatusCode(int code) {
            super();
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }
    }

}
