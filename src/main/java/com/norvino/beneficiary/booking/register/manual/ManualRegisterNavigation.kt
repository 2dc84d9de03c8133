/*
 * Builds the NavDirections that take the manual register screen to the activity list, carrying a
 * BookingEntryPoints value under the "bookingEntryPoints" key. Callers use the companion's create,
 * and the private data class supplies the fixed action id and builds a new Bundle on each
 * getArguments call.
 */
package com.norvino.beneficiary.booking.register.manual

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.norvino.smartboxbeneficiary.R
import com.norvino.beneficiary.booking.BookingEntryPoints
import java.io.Serializable

/**
 * Navigation descriptors for the manual register flow.
 */
class ManualRegisterNavigation {

    companion object {
        fun create(bookingEntryPoints: BookingEntryPoints): NavDirections =
            ManualRegisterToActivityList(bookingEntryPoints)
    }

    private data class ManualRegisterToActivityList(
        private val bookingEntryPoints: BookingEntryPoints
    ) : NavDirections {
        override fun getActionId(): Int = R.id.manual_register_to_activity_list

        override fun getArguments(): Bundle {
                return Bundle().apply {
                    when {
                        // The checks look at the declared class, not the instance. Parcelable is
                        // tested first, so a type implementing both is stored as Parcelable. Any
                        // enum type falls to the Serializable branch, because every enum is
                        // Serializable.
                        Parcelable::class.java.isAssignableFrom(BookingEntryPoints::class.java) ->
                            putParcelable("bookingEntryPoints", bookingEntryPoints as Parcelable)
                        Serializable::class.java.isAssignableFrom(BookingEntryPoints::class.java) ->
                            putSerializable("bookingEntryPoints", bookingEntryPoints as Serializable)
                        else -> throw UnsupportedOperationException(
                            "${BookingEntryPoints::class.java.name} must implement Parcelable or Serializable or must be an Enum."
                        )
                    }
                }
            }
    }
}
