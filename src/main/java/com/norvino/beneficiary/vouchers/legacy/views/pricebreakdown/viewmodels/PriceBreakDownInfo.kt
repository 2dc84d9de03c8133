/*
 * Models the rows of a price breakdown as four sealed subclasses, each passing a fixed header
 * index (0 included nights, 1 extra nights, 2 plus, 3 total) to the base class for HeaderIndexed.
 * Each subclass writes its fields into an Android Parcel by hand and rebuilds itself in its
 * CREATOR. A Parcel is read by position, so each createFromParcel must read fields in exactly the
 * order writeToParcel wrote them.
 */
package com.norvino.beneficiary.vouchers.legacy.views.pricebreakdown.viewmodels

import android.os.Parcel
import android.os.Parcelable
import com.norvino.beneficiary.data.vouchers.legacy.services.box.model.LocalPrice
import headers.HeaderIndexed
import org.threeten.bp.LocalDate

/**
 * headerIndex is never passed by callers; every subclass hard-codes it in its constructor call, so
 * the row type alone decides it.
 */
sealed class PriceBreakDownInfo(override val headerIndex: Int) : HeaderIndexed, Parcelable {

    class IncludedNightsInfo(
            val numberOfIncludedNights: Int,
            val startDate: LocalDate,
            val endDate: LocalDate,
            val price: LocalPrice
    ) : PriceBreakDownInfo(0) {

        /**
         * Writes the count, start date, end date and price, the same order createFromParcel reads
         * them back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(numberOfIncludedNights)
            // The dates go through Java serialization and are cast back to LocalDate on read, so the
            // cast fails if another type was written.
            parcel.writeSerializable(startDate)
            parcel.writeSerializable(endDate)
            parcel.writeParcelable(price, flags)
        }

        /**
         * Zero tells Android that the parcel holds no special objects such as file descriptors;
         * every subclass returns the same.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<IncludedNightsInfo> {
            override fun createFromParcel(parcel: Parcel): IncludedNightsInfo {
                // The !! on the price throws a NullPointerException if a null price was written.
                return IncludedNightsInfo(
                        parcel.readInt(),
                        parcel.readSerializable() as LocalDate,
                        parcel.readSerializable() as LocalDate,
                        parcel.readParcelable<LocalPrice>(IncludedNightsInfo::class.java.classLoader)!!)
            }

            /**
             * Used when Android unparcels an array of these rows; the slots start null and are
             * filled one by one.
             */
            override fun newArray(size: Int): Array<IncludedNightsInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ExtraNightsInfo(
            val numberOfExtraNights: Int,
            val startDate: LocalDate,
            val endDate: LocalDate,
            val price: LocalPrice
    ) : PriceBreakDownInfo(1) {

        /**
         * Same layout as IncludedNightsInfo, so the dates have the same cast constraint on read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(numberOfExtraNights)
            parcel.writeSerializable(startDate)
            parcel.writeSerializable(endDate)
            parcel.writeParcelable(price, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ExtraNightsInfo> {
            override fun createFromParcel(parcel: Parcel): ExtraNightsInfo {
                // Arguments follow the write order of writeToParcel; swapping the two date reads
                // would silently swap start and end.
                return ExtraNightsInfo(
                        parcel.readInt(),
                        parcel.readSerializable() as LocalDate,
                        parcel.readSerializable() as LocalDate,
                        parcel.readParcelable<LocalPrice>(ExtraNightsInfo::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<ExtraNightsInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PlusInfo(
            val plusExchangePrice: LocalPrice
    ) : PriceBreakDownInfo(2) {

        /**
         * The single price is the only field, so the read side needs one readParcelable and
         * nothing else.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(plusExchangePrice, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PlusInfo> {
            override fun createFromParcel(parcel: Parcel): PlusInfo {
                return PlusInfo(
                        parcel.readParcelable<LocalPrice>(PlusInfo::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<PlusInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    class TotalInfo(
            val totalPrice: LocalPrice,
            val numberOfPeople: String,
            val numberOfTotalNights: Int
    ) : PriceBreakDownInfo(3) {

        /**
         * Order is price, people string, then nights; the constructor call in createFromParcel
         * reads them in that sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(totalPrice, flags)
            parcel.writeString(numberOfPeople)
            parcel.writeInt(numberOfTotalNights)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TotalInfo> {
            override fun createFromParcel(parcel: Parcel): TotalInfo {
                // numberOfPeople is a non-null String, so readString()!! only fails if the parcel
                // was written by something else.
                return TotalInfo(
                        parcel.readParcelable<LocalPrice>(TotalInfo::class.java.classLoader)!!,
                        parcel.readString()!!, parcel.readInt())
            }

            override fun newArray(size: Int): Array<TotalInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
