package boxextensions

import com.norvino.smartboxbeneficiary.state.states.Box

/** A stay box: its activities are nights in a hotel, booked for dates. */
fun Box.isStay(): Boolean = type == Box.Type.STAY

/** A box of reservable (accommodation) products. */
fun Box.isAccommodation(): Boolean = isReservable == true
