/*
 * Builds JsonDataException messages that name the Kotlin property, add the JSON name only when it
 * differs, and end with the reader's current path.
 */
package jsonutil

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader

/** The errors that generated JSON adapters raise, with where in the document they happened. */
object JsonErrors {
    /**
     * For example, property 'id' read from JSON 'voucher_id' gives "Non-null value 'id' (JSON name
     * 'voucher_id') was null at $.voucher_id".
     */
    fun unexpectedNull(propertyName: String, jsonName: String, reader: JsonReader) = JsonDataException(
        (if (propertyName == jsonName) "Non-null value '$propertyName' was null" else "Non-null value '$propertyName' (JSON name '$jsonName') was null") +
            " at ${reader.path}"
    )

    /**
     * Has the same message shape as unexpectedNull, but is for a key absent from the object.
     */
    fun missingProperty(propertyName: String, jsonName: String, reader: JsonReader) = JsonDataException(
        (if (propertyName == jsonName) "Required value '$propertyName' missing" else "Required value '$propertyName' (JSON name '$jsonName') missing") +
            " at ${reader.path}"
    )
}
