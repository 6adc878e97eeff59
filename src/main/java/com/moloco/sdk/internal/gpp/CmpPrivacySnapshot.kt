package com.moloco.sdk.internal.gpp

import android.content.SharedPreferences

/**
 * Raw CMP-written privacy values, normalized once and turned into a decision.
 *
 * [malformedInput] marks corrupt raw input. [gpp] and [usPrivacy] are not
 * validated deeply here.
 */
internal data class CmpPrivacySnapshot(
    val gpp: String?,
    val sectionIds: List<Int>,
    val usPrivacy: String?,
    val malformedInput: Boolean = false,
) {
    /** Malformed input is decided as invalid, whatever the other fields hold. */
    fun toDecision(): GppDecision = GppDecisionPolicy.decide(
        if (malformedInput) CmpInput.Invalid("invalid CMP storage value") else GppStringDecoder.decode(gpp, sectionIds),
        usPrivacy,
    )

    internal companion object {
        /**
         * The CMP-owned keys this module reads. Both the snapshot builder and
         * the change listener gate on [supportedKeys].
         */
        const val GPP_HEADER_KEY: String = "IABGPP_HDR_GppString"
        const val GPP_SID_KEY: String = "IABGPP_GppSID"
        const val US_PRIVACY_KEY: String = "IABUSPrivacy_String"
        val supportedKeys = setOf(GPP_HEADER_KEY, GPP_SID_KEY, US_PRIVACY_KEY)

        /**
         * Stands for a stored value of the wrong type; it sets [malformedInput]
         * in [fromValues]. A missing value is read as null.
         */
        object InvalidValue

        /**
         * Reads the CMP keys; an integer read is only tried for [GPP_SID_KEY]
         * when the string read fails.
         */
        fun fromPreferences(preferences: SharedPreferences): CmpPrivacySnapshot {
            // Every supported key gets an entry, so a missing key maps to null rather than being
            // absent.
            val values = supportedKeys.associateWith { key ->
                try {
                    preferences.getString(key, null)
                } catch (e: ClassCastException) {
                    if (key == GPP_SID_KEY) {
                        try {
                            // A SID stored as an integer is accepted; if it was stored as another
                            // type it becomes InvalidValue.
                            preferences.getInt(key, 0)
                        } catch (e: ClassCastException) {
                            InvalidValue
                        }
                    } else {
                        InvalidValue
                    }
                }
            }
            return fromValues(values)
        }

        /** Pure normalization of the raw values. */
        fun fromValues(values: Map<String, Any?>): CmpPrivacySnapshot {
            // A blank value such as "  " is treated the same as a missing one.
            fun String.orAbsent() = takeUnless { it.isBlank() }
            val rawGpp = values[GPP_HEADER_KEY]
            val gppString = rawGpp as? String
            val typedSid = values[GPP_SID_KEY] as? Int
            val sidTokens = when {
                typedSid != null -> listOf(typedSid.toString())
                // A string SID such as "7_8" yields tokens "7" and "8"; an empty string yields one
                // empty token.
                values[GPP_SID_KEY] is String -> (values[GPP_SID_KEY] as String).split('_')
                else -> emptyList()
            }
            // Tokens are trimmed first, so " 7" counts as 7, while "7a" or an empty token is
            // dropped and later counted as invalid.
            val sids = sidTokens.mapNotNull { it.trim().toIntOrNull() } // exact integer tokens only
            // A dropped token, a number below -1, or a SID of any type other than Int or String
            // marks the SID invalid.
            val invalidSid = sids.size != sidTokens.size || sids.any { it < MIN_SEC_NUMBER }
                || (values[GPP_SID_KEY] != null && typedSid == null && values[GPP_SID_KEY] !is String)
            val usPrivacy = values[US_PRIVACY_KEY] as? String
            return CmpPrivacySnapshot(
                gpp = gppString?.orAbsent(),
                sectionIds = sids,
                usPrivacy = usPrivacy?.orAbsent(),
                malformedInput = (rawGpp != null && rawGpp !is String) || (gppString?.orAbsent() != null && invalidSid),
            )
        }

        private const val MIN_SEC_NUMBER = -1
    }
}
