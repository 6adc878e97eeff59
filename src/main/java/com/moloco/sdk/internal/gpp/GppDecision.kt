package com.moloco.sdk.internal.gpp

/**
 * The initial store decision is (null, false, "absent"), which means no CMP signal and no
 * blocking.
 */
internal data class GppDecision(
    /** `true` block · `false` opt-in · `null` no CMP signal. */
    val doNotSell: Boolean?,
    /** Block regardless of [doNotSell]. */
    val blocksIlrd: Boolean,
    /** Counter tag value. */
    val result: String,
) {
    /** A `true` from either side wins; otherwise this value, then [other]. */
    fun mergeDoNotSell(other: Boolean?): Boolean? =
        if (doNotSell == true || other == true) true else doNotSell ?: other
}
