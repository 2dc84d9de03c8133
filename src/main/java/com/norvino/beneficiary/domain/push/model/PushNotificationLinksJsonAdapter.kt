/*
 * Converts PushNotificationLinks to and from a JSON object with Moshi, handling its single key
 * transactional_cart. Reading walks the object's names once and matches each one against a
 * prebuilt options table. The matching value is handed to a nullable String adapter, and writing
 * emits the same key through that same adapter.
 */
package com.norvino.beneficiary.domain.push.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PushNotificationLinksJsonAdapter(moshi: Moshi) : JsonAdapter<PushNotificationLinks>() {
    private val options: JsonReader.Options = JsonReader.Options.of("transactional_cart")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "transactionalCart")

    override fun fromJson(reader: JsonReader): PushNotificationLinks {
        reader.beginObject()
        var transactionalCart: String? = null
        while (reader.hasNext()) {
            // selectName returns 0 for transactional_cart and -1 for any other name. Unknown pairs
            // are skipped, a missing key leaves the field null, and a repeated key keeps the last
            // value.
            when (reader.selectName(options)) {
                0 -> transactionalCart = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PushNotificationLinks(
            transactionalCart = transactionalCart,
        )
    }

    override fun toJson(writer: JsonWriter, value: PushNotificationLinks?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("transactional_cart")
        nullableStringAdapter.toJson(writer, value.transactionalCart)
        writer.endObject()
    }

    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(").append("PushNotificationLinks").append(')')
        }

}
