/*
 * Builds two Moshi instances. moshi puts custom adapters for threeten dates, BigDecimal, Location,
 * model enums, ArrayDeque and the BaseActivity hierarchy ahead of KotlinJsonAdapterFactory, which
 * reflects over any other Kotlin class. moshiKotlin holds only that reflective factory and Moshi's
 * built-ins. Each custom adapter is wrapped in nullSafe, so a JSON null maps to null and the inner
 * code only ever sees a value.
 */
package com.norvino.smartboxbeneficiary.api.infrastructure

import android.location.Location
import com.norvino.smartboxbeneficiary.state.states.Activity
import com.norvino.smartboxbeneficiary.state.states.BaseActivity
import com.norvino.smartboxbeneficiary.state.states.BaseActivityJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.ArrayDeque

/**
 * The Moshi instances used for the API models and for local storage. Dates travel as "yyyy-MM-dd"
 * and "yyyy-MM-ddTHH:mm:ss" (no zone), BigDecimal as a JSON number, a Location as its latitude and longitude, and the model enums by their
 * lowercase value.
 */
object Serializer {
    /**
     * Only enums declared in this exact package get the value-based adapter; subpackages and enums
     * elsewhere fall through to Moshi's default name-based handling.
     */
    private const val MODEL_PACKAGE = "com.norvino.smartboxbeneficiary.api.model"
    /**
     * Writes whole seconds with no zone or fraction, so a time with 30.5 seconds is written ending
     * in :30.
     */
    private val dateTimeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Moshi asks added factories in order, before its built-ins. KotlinJsonAdapterFactory
     * therefore goes last: placed earlier, it would claim BaseActivity reflectively and drop the
     * subclass fields.
     */
    @JvmField
    val moshi: Moshi = Moshi.Builder()
        .add(LocalDate::class.java, object : JsonAdapter<LocalDate>() {
            override fun fromJson(reader: JsonReader): LocalDate = LocalDate.parse(reader.nextString())
            override fun toJson(writer: JsonWriter, value: LocalDate?) {
                writer.value(value.toString())
            }
        }.nullSafe())
        .add(LocalDateTime::class.java, object : JsonAdapter<LocalDateTime>() {
            // Reading accepts ISO forms with or without seconds or a fraction, which is looser
            // than what toJson writes.
            override fun fromJson(reader: JsonReader): LocalDateTime =
                LocalDateTime.parse(reader.nextString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            override fun toJson(writer: JsonWriter, value: LocalDateTime?) {
                writer.value(dateTimeFormat.format(value))
            }
        }.nullSafe())
        .add(BigDecimal::class.java, object : JsonAdapter<BigDecimal>() {
            // nextString also returns a JSON number as its text, so the value reaches BigDecimal
            // without passing through a double, and 0.1 stays exactly 0.1.
            override fun fromJson(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())
            override fun toJson(writer: JsonWriter, value: BigDecimal?) {
                writer.value(value)
            }
        }.nullSafe())
        .add(Location::class.java, object : JsonAdapter<Location>() {
            // Only latitude and longitude are read. Other keys such as accuracy are skipped, and a
            // missing coordinate keeps the Location's default.
            override fun fromJson(reader: JsonReader): Location = Location("").apply {
                reader.beginObject()
                while (reader.hasNext()) when (reader.nextName()) {
                    "latitude" -> latitude = reader.nextDouble()
                    "longitude" -> longitude = reader.nextDouble()
                    else -> reader.skipValue()
                }
                reader.endObject()
            }
            override fun toJson(writer: JsonWriter, value: Location?) {
                // The !! holds because nullSafe never passes null here; only the two coordinates
                // are written.
                writer.beginObject().name("latitude").value(value!!.latitude).name("longitude").value(value.longitude).endObject()
            }
        }.nullSafe())
        .add(ValueEnumAdapterFactory)
        .add(ArrayDequeAdapterFactory)
        .add(BaseActivityAdapter)
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Carries none of the custom adapters above, so dates, BigDecimal, Location, ArrayDeque and
     * the model enums don't get the handling that moshi gives them.
     */
    @JvmField
    val moshiKotlin: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    fun getMoshi(): Moshi = moshi

    /** An ArrayDeque (the stored box's recent searches and activities) travels as a JSON array. */
    private object ArrayDequeAdapterFactory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            if (Types.getRawType(type) != ArrayDeque::class.java) return null
            // The element type comes from the deque's type argument, so ArrayDeque<String>
            // delegates to a List<String> adapter.
            val list = moshi.adapter<List<Any?>>(Types.newParameterizedType(List::class.java, Types.collectionElementType(type, ArrayDeque::class.java)))
            return object : JsonAdapter<ArrayDeque<Any?>>() {
                override fun fromJson(reader: JsonReader): ArrayDeque<Any?> = ArrayDeque(list.fromJson(reader))
                // toList copies in iteration order, head first, so the deque reads back with the
                // same head.
                override fun toJson(writer: JsonWriter, value: ArrayDeque<Any?>?) = list.toJson(writer, value?.toList())
            }.nullSafe()
        }
    }

    /**
     * A stored box's activities, and its called and viewed ones, are BaseActivity or Activity:
     * each travels as a BaseActivityJson whose type names its class, so that an Activity comes
     * back with its details and its called and viewed marks.
     */
    private object BaseActivityAdapter {
        private const val ACTIVITY = "Activity"
        private const val BASE_ACTIVITY = "BaseActivity"

        /**
         * Only an Activity writes its name, details and called and viewed marks; a plain
         * BaseActivity stores just its id, index, coordinates and status.
         */
        @ToJson
        fun toJson(activity: BaseActivity): BaseActivityJson = if (activity is Activity) with(activity) {
            BaseActivityJson(ACTIVITY, id, index, name, coordinates = coordinates, status = status, description = description,
                peopleNumber = peopleNumber, averageRating = averageRating, reviewsNumber = reviewsNumber,
                isReservable = isReservable, images = images, experiences = experiences, partner = partner, error = error,
                called = called, viewed = viewed)
        } else {
            BaseActivityJson(BASE_ACTIVITY, activity.id, activity.index, coordinates = activity.coordinates, status = activity.status)
        }

        @FromJson
        fun fromJson(json: BaseActivityJson): BaseActivity = with(json) {
            // Any tag other than Activity, including a missing or unknown one, rebuilds a plain
            // BaseActivity.
            if (type == ACTIVITY) {
                Activity(id, index, name, coordinates, status, description, peopleNumber, averageRating, reviewsNumber,
                    isReservable, images, experiences, partner, error, called, viewed)
            } else {
                BaseActivity(id, index, coordinates, status)
            }
        }
    }

    /**
     * The model enums (the voucher Status classes) carry their wire name in `value`, e.g.
     * ACTIVATE is "activate".
     */
    private object ValueEnumAdapterFactory : JsonAdapter.Factory {
        override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
            val rawType = Types.getRawType(type)
            if (!rawType.isEnum || rawType.`package`?.name != MODEL_PACKAGE) return null
            // Every matching enum must expose a String value getter, or getMethod throws when
            // Moshi first asks for its adapter.
            val getValue = rawType.getMethod("getValue")
            // The map is keyed by wire value, so activate maps to ACTIVATE; if two constants
            // shared a value, the last one would win.
            val constants = rawType.enumConstants.associateBy { getValue.invoke(it) as String }
            return object : JsonAdapter<Any>() {
                override fun fromJson(reader: JsonReader): Any {
                    val value = reader.nextString()
                    // An unknown wire value fails with its enum name and JSON path rather than
                    // returning null.
                    return constants[value] ?: throw JsonDataException("Unknown ${rawType.simpleName} '$value' at ${reader.path}")
                }

                override fun toJson(writer: JsonWriter, value: Any?) {
                    writer.value(getValue.invoke(value) as String)
                }
            }.nullSafe()
        }
    }
}
