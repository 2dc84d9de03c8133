/*
 * Converts legacy voucher values (prices, statuses, booking statuses, experiences,
 * date-availability maps and review sort types) to JSON strings and back with Moshi, one
 * decode/encode pair per type. Every method captures a runtime Type with Gson's TypeToken, asks
 * MoshiProvider for an adapter of that Type, and then parses or writes once. The class keeps no
 * state, and each call fetches its adapter again, so calls can come in any order. Decoders accept
 * a null string: prices, experience lists and availability maps fall back to an empty default,
 * while the other decoders return null.
 */
package com.norvino.beneficiary.data.vouchers.legacy.persistency.converters

import com.google.gson.reflect.TypeToken
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Box
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.BoxBookingDetails
import com.norvino.beneficiary.data.vouchers.legacy.redux.states.Experience
import com.norvino.beneficiary.data.vouchers.legacy.services.activity.model.ReviewSortType
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.DateAvailability
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import com.squareup.moshi.JsonAdapter
import org.threeten.bp.LocalDate
import serialization.MoshiProvider

class LegacyVouchersConverters {

    fun stringToPrice(localPriceString: String?): LocalPrice {
        // The anonymous TypeToken subclass is used only to obtain a java.lang.reflect.Type for
        // Moshi; the same pattern matters more below, where generic arguments would otherwise be
        // erased.
        val type = object : TypeToken<LocalPrice>() {}.type
        val jsonAdapter: JsonAdapter<LocalPrice> = MoshiProvider.moshi().adapter(type)
        // A null column skips parsing, and a JSON literal null also makes fromJson return null;
        // both cases end in a default LocalPrice() instead of null. Malformed JSON throws from
        // fromJson rather than falling back.
        return localPriceString?.let { jsonAdapter.fromJson(localPriceString) }
            ?: LocalPrice()
    }

    fun priceToString(localPrice: LocalPrice): String {
        val type = object : TypeToken<LocalPrice>() {}.type
        val jsonAdapter: JsonAdapter<LocalPrice> = MoshiProvider.moshi().adapter(type)
        return jsonAdapter.toJson(localPrice)
    }

    fun stringToStatus(statusString: String?): Box.Status? {
        val type = object : TypeToken<Box.Status>() {}.type
        val jsonAdapter: JsonAdapter<Box.Status> = MoshiProvider.moshi().adapter(type)
        // No fallback here: a null string or a JSON null both give a null status.
        return statusString?.let { jsonAdapter.fromJson(statusString) }
    }

    fun statusToString(status: Box.Status): String {
        val type = object : TypeToken<Box.Status>() {}.type
        val jsonAdapter: JsonAdapter<Box.Status> = MoshiProvider.moshi().adapter(type)
        return jsonAdapter.toJson(status)
    }

    fun stringToBookingStatus(bookingStatusString: String?): BoxBookingDetails.BookingStatus? {
        val type = object : TypeToken<BoxBookingDetails.BookingStatus>() {}.type
        val jsonAdapter: JsonAdapter<BoxBookingDetails.BookingStatus> = MoshiProvider.moshi().adapter(type)
        return bookingStatusString?.let {
            jsonAdapter.fromJson(it)
        }
    }

    /**
     * This is the only encoder that accepts and returns a nullable value, so a null status gives a
     * null string rather than the text "null".
     */
    fun bookingStatusToString(bookingStatus: BoxBookingDetails.BookingStatus?): String? {
        val type = object : TypeToken<BoxBookingDetails.BookingStatus>() {}.type
        val jsonAdapter: JsonAdapter<BoxBookingDetails.BookingStatus> = MoshiProvider.moshi().adapter(type)
        return bookingStatus?.let {
            jsonAdapter.toJson(it)
        }
    }

    fun stringToListOfLocalExperience(listOfLocalExperienceString: String?): List<Experience> {
        // Built through TypeToken so the Type keeps its Experience element type; a plain List
        // class would lose it to erasure.
        val type = object : TypeToken<List<Experience>>() {}.type
        val jsonAdapter: JsonAdapter<List<Experience>> = MoshiProvider.moshi().adapter(type)
        // A null string gives an empty list, and so does a JSON null, because fromJson returns
        // null for it.
        return listOfLocalExperienceString?.let {
            jsonAdapter.fromJson(it)
        } ?: listOf()
    }

    fun listOfLocalExperienceToString(listOfLocalExperience: List<Experience>): String {
        val type = object : TypeToken<List<Experience>>() {}.type
        val jsonAdapter: JsonAdapter<List<Experience>> = MoshiProvider.moshi().adapter(type)
        return jsonAdapter.toJson(listOfLocalExperience)
    }

    fun stringToExperience(bookingStatusString: String?): Experience? {
        val type = object : TypeToken<Experience>() {}.type
        // Takes its adapter from moshiWithExperienceAdapter rather than moshi(), unlike the list
        // converters above, so a change to one provider does not carry over to the other.
        val jsonAdapter: JsonAdapter<Experience> = MoshiProvider.moshiWithExperienceAdapter().adapter(type)
        return bookingStatusString?.let {
            jsonAdapter.fromJson(it)
        }
    }

    fun experienceToString(bookingStatus: Experience): String {
        val type = object : TypeToken<Experience>() {}.type
        val jsonAdapter: JsonAdapter<Experience> = MoshiProvider.moshiWithExperienceAdapter().adapter(type)
        return jsonAdapter.toJson(bookingStatus)
    }

    fun stringToAvailabilityMap(availabilityMapString: String?): Map<LocalDate, DateAvailability> {
        val type = object : TypeToken<Map<LocalDate, DateAvailability>>() {}.type
        val jsonAdapter: JsonAdapter<Map<LocalDate, DateAvailability>> = MoshiProvider.moshi().adapter(type)
        // A null string or a JSON null gives an empty map rather than null.
        return availabilityMapString?.let {
            jsonAdapter.fromJson(it)
        } ?: mapOf()
    }

    fun availabilityMapToString(availabilityMap: Map<LocalDate, DateAvailability>?): String {
        val type = object : TypeToken<Map<LocalDate, DateAvailability>>() {}.type
        val jsonAdapter: JsonAdapter<Map<LocalDate, DateAvailability>> = MoshiProvider.moshi().adapter(type)
        return jsonAdapter.toJson(availabilityMap)
    }

    fun stringToReviewSortType(reviewSortTypeString: String?): ReviewSortType? {
        val type = object : TypeToken<ReviewSortType>() {}.type
        val jsonAdapter: JsonAdapter<ReviewSortType> = MoshiProvider.moshi().adapter(type)
        // As with statuses, a null string or a JSON null yields null.
        return reviewSortTypeString?.let {
            jsonAdapter.fromJson(it)
        }
    }

    fun reviewSortTypeToString(reviewSortType: ReviewSortType): String {
        val type = object : TypeToken<ReviewSortType>() {}.type
        val jsonAdapter: JsonAdapter<ReviewSortType> = MoshiProvider.moshi().adapter(type)
        return jsonAdapter.toJson(reviewSortType)
    }

}
