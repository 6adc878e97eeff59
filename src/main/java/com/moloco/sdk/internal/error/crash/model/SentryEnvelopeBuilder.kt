package com.moloco.sdk.internal.error.crash.model

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Constructs Sentry envelope byte arrays from a pre-built report JSON string.
 *
 * Envelope format:
 *   Line 1: Envelope header JSON + '\n'
 *   Line 2: Event item header JSON + '\n'
 *   Rest:   Event payload (raw JSON)
 *
 * The envelope's content type is "application/x-sentry-envelope".
 *
 * Performance: the combined byte array is built in a single pass — the payload's
 * exact UTF-8 byte length is measured, the header JSON is generated, then the
 * payload is encoded directly into the output buffer via CharsetEncoder (no
 * intermediate UTF-8 copy of the payload).
 */
internal object SentryEnvelopeBuilder {

    const val CONTENT_TYPE = "application/x-sentry-envelope"
    const val EVENT_TYPE = "event"
    const val TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /**
     * Generates a random UUID string without hyphens.
     */
    fun generateEventId(): String = UUID.randomUUID().toString().replace("-", "")

    /**
     * Formats the epoch-millisecond [timestamp] as an ISO 8601 UTC string.
     */
    fun formatIsoTimestamp(timestamp: Long): String =
        SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US).apply {
            // The pattern writes a literal 'Z', so the formatter must really use UTC.
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(timestamp)

    /**
     * Encodes [reportJson] as a Sentry envelope byte array.
     *
     * The payload is encoded directly into the output array to avoid an
     * intermediate UTF-8 copy. [eventId] and [sentAt] populate the envelope
     * header.
     *
     * Falls back to a plain UTF-8 conversion when the direct encoding fails or
     * does not fill the reserved space exactly.
     */
    fun encodeEnvelope(eventId: String, sentAt: String, reportJson: String): ByteArray {
        val payloadByteCount = utf8ByteLength(reportJson)
        val header = buildEnvelopeHeader(eventId, sentAt, payloadByteCount)
        // The header bytes are copied into a longer array, leaving exactly payloadByteCount zeroed
        // bytes after them for the payload.
        val combined = header.copyOf(header.size + payloadByteCount)
        val buffer = ByteBuffer.wrap(combined, header.size, payloadByteCount)
        val cs = Charsets.UTF_8
        val encoder = cs.newEncoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
        val cr = encoder.encode(CharBuffer.wrap(reportJson), buffer, true)
        val fl = encoder.flush(buffer)
        // Any leftover space means the measured length disagrees with the encoder, so the item
        // header's length would be wrong.
        if (!cr.isError && !fl.isError && !cr.isOverflow && !fl.isOverflow && !buffer.hasRemaining()
        ) {
            return combined
        }
        // The fallback measures the real bytes and rebuilds the header so the item length always
        // matches the payload.
        val fallbackBytes = reportJson.toByteArray(Charsets.UTF_8)
        val fallbackHeader = buildEnvelopeHeader(eventId, sentAt, fallbackBytes.size)
        return fallbackHeader + fallbackBytes
    }

    /**
     * Returns the number of bytes [s] occupies when encoded as UTF-8 by the
     * replacing encoder; a lone surrogate counts as one replacement byte.
     */
    fun utf8ByteLength(s: String): Int {
        var count = 0
        var i = 0
        while (i < s.length) {
            val c = s[i]
            when {
                // Example: "aé€" gives 1 + 2 + 3 = 6 bytes.
                c.code < 0x80 -> count += 1
                c.code < 0x800 -> count += 2
                // A valid high and low surrogate pair is one code point taking 4 bytes, so both
                // chars are consumed.
                Character.isHighSurrogate(c) && i + 1 < s.length && Character.isLowSurrogate(s[i + 1]) -> {
                    count += 4
                    i++
                }
                // A lone surrogate is replaced by the encoder; counting it as one byte matches
                // that, as the method comment states.
                c.isSurrogate() -> count += 1
                else -> count += 3
            }
            i++
        }
        return count
    }

    /**
     * Returns both header lines, each ending in a newline, in the order the envelope format
     * requires.
     */
    fun buildEnvelopeHeader(eventId: String, sentAt: String, payloadByteCount: Int): ByteArray {
        val headerJson = buildJsonObject {
            put("event_id", eventId)
            put("sent_at", sentAt)
        }.toString()
        val itemHeaderJson = buildJsonObject {
            put("type", EVENT_TYPE)
            put("length", payloadByteCount)
        }.toString()
        return "$headerJson\n$itemHeaderJson\n".toByteArray(Charsets.UTF_8)
    }
}
