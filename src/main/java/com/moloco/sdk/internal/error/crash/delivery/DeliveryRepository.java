/*
 * Declares suspending storage of crash delivery scans: insertScan creates a record from an id and
 * a tag, and findScans returns the records matching a reason tag. The same two tag strings exist
 * both as interface constants and on the WorkTags holder, which NAMES exposes.
 */
package com.moloco.sdk.internal.error.crash.delivery;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Persistence for crash delivery work.
 */
public interface DeliveryRepository {
    String WORK_MANAGER_TAG = "workmanager";
    String APP_START_SCAN_TAG = "app_start_scan";
    final WorkTags NAMES = WorkTags.INSTANCE;

    Object insertScan(long id, String tag, Continuation<? super ScanRecord> $completion);

    Object findScans(String reasonTag, Continuation<? super List<? extends ScanRecord>> $completion);

    public static final class WorkTags {
        public static final String WORK_MANAGER_TAG = "workmanager";
        public static final String APP_START_SCAN_TAG = "app_start_scan";
        public static final WorkTags INSTANCE = new WorkTags();
    }

}
