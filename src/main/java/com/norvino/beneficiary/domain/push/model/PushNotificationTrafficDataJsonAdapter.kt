/*
 * Converts PushNotificationTrafficData to and from a JSON object with Moshi. fromJson loops over
 * the object's names and maps each one through a single options table to an index. It reads every
 * value with one nullable String adapter shared by all four fields, while toJson writes the four
 * keys in a fixed order. No key is required when reading, so any that are absent become null.
 */
package com.norvino.beneficiary.domain.push.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PushNotificationTrafficDataJsonAdapter(moshi: Moshi) :
        JsonAdapter<PushNotificationTrafficData>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("utm_source", "utm_medium", "utm_content", "utm_campaign")
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "utmSource")

    override fun fromJson(reader: JsonReader): PushNotificationTrafficData {
        reader.beginObject()
        var utmSource: String? = null
        var utmMedium: String? = null
        var utmContent: String? = null
        var utmCampaign: String? = null
        while (reader.hasNext()) {
            // The index follows the order given to Options.of, so utm_campaign, the fourth name,
            // yields 3. A name not in the table yields -1 and its whole value is skipped, so extra
            // keys do not make parsing fail.
            when (reader.selectName(options)) {
                0 -> utmSource = nullableStringAdapter.fromJson(reader)
                1 -> utmMedium = nullableStringAdapter.fromJson(reader)
                2 -> utmContent = nullableStringAdapter.fromJson(reader)
                3 -> utmCampaign = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PushNotificationTrafficData(
                utmSource = utmSource,
                utmMedium = utmMedium,
                utmContent = utmContent,
                utmCampaign = utmCampaign,
        )
    }

    override fun toJson(writer: JsonWriter, value: PushNotificationTrafficData?) {
        // A null object is rejected rather than written; callers that need null output must wrap
        // this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("utm_source")
        nullableStringAdapter.toJson(writer, value.utmSource)

        writer.name("utm_medium")
        nullableStringAdapter.toJson(writer, value.utmMedium)

        writer.name("utm_content")
        nullableStringAdapter.toJson(writer, value.utmContent)

        writer.name("utm_campaign")
        nullableStringAdapter.toJson(writer, value.utmCampaign)

        writer.endObject()
    }

    /**
     * The capacity 49 is the exact length of the built text: 21 characters for
     * "GeneratedJsonAdapter(", 27 for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String =
            buildString(49) {
                append("GeneratedJsonAdapter(").append("PushNotificationTrafficData").append(')')
            }
}
