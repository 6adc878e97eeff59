/*
 * Serializable holder whose only field, values, encodes a list of SentryException entries under
 * the key values.
 */
package com.moloco.sdk.internal.error.crash.model

import kotlinx.serialization.Serializable

@Serializable
internal class ExceptionValues(val values: List<SentryException>)
