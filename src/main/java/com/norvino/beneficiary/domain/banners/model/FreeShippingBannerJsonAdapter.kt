/*
 * Reads and writes FreeShippingBanner as a JSON object with keys "text" and "backgroundColor",
 * handing the nested object to a TextBannerInfo adapter and the color to a String adapter, both
 * taken from the Moshi passed in. fromJson collects fields in any order, ignores unknown keys and
 * throws if either field is null or absent; toJson writes both keys in a fixed order.
 */
package com.norvino.beneficiary.domain.banners.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import jsonutil.JsonErrors

class FreeShippingBannerJsonAdapter(moshi: Moshi) : JsonAdapter<FreeShippingBanner>() {
  /**
   * selectName returns the position in this list, 0 for "text" and 1 for "backgroundColor", so the
   * order must match the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "backgroundColor")

  private val textBannerInfoAdapter: JsonAdapter<TextBannerInfo> = moshi.adapter(TextBannerInfo::class.java,
      emptySet(), "text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "backgroundColor")

  override fun fromJson(reader: JsonReader): FreeShippingBanner {
    reader.beginObject()
    var text: TextBannerInfo? = null
    var backgroundColor: String? = null
    // A key that appears twice is read twice, and the later value replaces the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null fails here, which is separate from the missing-key check after
        // endObject.
        0 -> text = textBannerInfoAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("text", "text", reader)
        1 -> backgroundColor = stringAdapter.fromJson(reader) ?:
            throw JsonErrors.unexpectedNull("backgroundColor", "backgroundColor", reader)
      }
    }
    reader.endObject()
    // Reached when the key never appeared; both checks also narrow the locals to non-null for the
    // constructor.
    if (text == null) {
      throw JsonErrors.missingProperty("text", "text", reader)
    }
    if (backgroundColor == null) {
      throw JsonErrors.missingProperty("backgroundColor", "backgroundColor", reader)
    }
    return FreeShippingBanner(
        text = text,
        backgroundColor = backgroundColor
    )
  }

  override fun toJson(writer: JsonWriter, value_: FreeShippingBanner?) {
    // Null is refused instead of writing JSON null; callers that need nulls wrap the adapter with
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    textBannerInfoAdapter.toJson(writer, value_.text)
    writer.name("backgroundColor")
    stringAdapter.toJson(writer, value_.backgroundColor)
    writer.endObject()
  }

  /**
   * 40 is exactly the length of "GeneratedJsonAdapter(FreeShippingBanner)": 21 for the prefix, 18
   * for the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("FreeShippingBanner").append(')') }
}
