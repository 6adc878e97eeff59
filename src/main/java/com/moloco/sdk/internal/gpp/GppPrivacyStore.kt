package com.moloco.sdk.internal.gpp

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.moloco.sdk.acm.CountEvent
import com.moloco.sdk.acm.recorder.MetricsRecorder
import com.moloco.sdk.internal.scheduling.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the CMP privacy keys from the default shared preferences and keeps the
 * derived [GppDecision] up to date. It never writes to the CMP's preferences.
 */
internal class GppPrivacyStore(
    private val metrics: MetricsRecorder = MetricsRecorder.withNoMediation(),
) {

    /**
     * Guards prefs, snapshot and decision, which are touched by callers, the change listener and
     * the background refresh.
     */
    private val lock = Any()

    private var prefs: SharedPreferences? = null
    private var snapshot: CmpPrivacySnapshot? = null // null until the first refresh after attach
    private var decision: GppDecision = GppDecision(null, false, "absent")

    /** Refreshes, then returns the current snapshot and decision. */
    fun getSnapshotAndDecision(): Pair<CmpPrivacySnapshot, GppDecision> {
        refresh()
        // Before any attach or refresh this returns an empty snapshot with the initial "absent"
        // decision.
        return synchronized(lock) { (snapshot ?: CmpPrivacySnapshot(null, emptyList(), null)) to decision }
    }

    /**
     * Attaches to the default shared preferences and listens for changes.
     * Refreshes right away, or in the background when [refreshNow] is set and
     * the preferences were newly attached.
     */
    fun attach(context: Context, refreshNow: Boolean = false) {
        val cmp = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        var attachChanged = false
        synchronized(lock) {
            // Re-attaching to the same preferences keeps the listener and the cached snapshot.
            if (prefs != cmp) {
                prefs?.unregisterOnSharedPreferenceChangeListener(prefsListener)
                // Clearing the snapshot forces the next refresh to rebuild the decision, even when
                // the values match.
                snapshot = null
                prefs = cmp
                cmp.registerOnSharedPreferenceChangeListener(prefsListener)
                attachChanged = true
            }
        }
        if (!refreshNow) {
            refresh()
        } else if (attachChanged) {
            // With refreshNow set and nothing newly attached, no refresh happens here.
            CoroutineScope(Schedulers.default().io).launch {
                // Touches the preferences so they are loaded off the caller's thread.
                cmp.contains(CmpPrivacySnapshot.GPP_HEADER_KEY)
                refresh()
            }
        }
    }

    // A null key is reported when the preferences are cleared.
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == null || key in CmpPrivacySnapshot.supportedKeys) {
            refresh()
        }
    }

    /**
     * Reading and comparing happen under the lock, so concurrent refreshes cannot store an older
     * snapshot over a newer one.
     */
    private fun refresh() {
        var newResult: String? = null
        synchronized(lock) {
            val cmp = prefs ?: return
            val fresh = CmpPrivacySnapshot.fromPreferences(cmp)
            // The decision and the counter event change only when the snapshot differs, so
            // repeated refreshes record nothing.
            if (fresh != snapshot) {
                snapshot = fresh
                val d = fresh.toDecision()
                decision = d
                newResult = d.result
            }
        }
        // The metric is recorded outside the lock so a slow recorder never blocks readers.
        newResult?.let {
            runCatching {
                metrics.recordCountEvent(CountEvent("gpp_decode_result").withTag("result", it))
            }
        } // a failing metrics call is ignored
    }
}
