/*
 * Reads and writes TextBannerInfo as a JSON object with keys "value" and "color", sharing one
 * String adapter for both. Parsing accepts the keys in any order, skips unknown ones and throws
 * when either is null or missing; writing always emits value and then color.
 */
package com.norvino.beneficiary.domain.banners.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import jsonutil.JsonErrors

class TextBannerInfoJsonAdapter(moshi: Moshi) : JsonAdapter<TextBannerInfo>() {
  private val options: JsonReader.Options = JsonReader.Options.of("value", "color")

  /**
   * One String adapter serves both fields, because they share a type.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "value")

  override fun fromJson(reader: JsonReader): TextBannerInfo {
    reader.beginObject()
    var value_: String? = null
    var color: String? = null
    while (reader.hasNext()) {
      // Index 0 is "value" and 1 is "color", following the order given to Options.of; -1 marks an
      // unknown name.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A JSON null for "value" is rejected at once; a later duplicate key would overwrite the
        // first value.
        0 -> value_ = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("value__", "value", reader)
        1 -> color = stringAdapter.fromJson(reader) ?: throw JsonErrors.unexpectedNull("color", "color", reader)
      }
    }
    reader.endObject()
    // Catches a key that never appeared, as opposed to one that was present with a null value.
    if (value_ == null) {
      throw JsonErrors.missingProperty("value__", "value", reader)
    }
    if (color == null) {
      throw JsonErrors.missingProperty("color", "color", reader)
    }
    return TextBannerInfo(
        value = value_,
        color = color
    )
  }

  override fun toJson(writer: JsonWriter, value_: TextBannerInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("value")
    stringAdapter.toJson(writer, value_.value)
    writer.name("color")
    stringAdapter.toJson(writer, value_.color)
    writer.endObject()
  }

  /**
   * 36 is the exact length of "GeneratedJsonAdapter(TextBannerInfo)": 21 for the prefix, 14 for
   * the name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("TextBannerInfo").append(')') }
}
