package boxextensions

import com.norvino.smartboxbeneficiary.state.states.Box

/** A box of reservable (accommodation) products. */
fun Box.isAccommodation(): Boolean = isReservable == true
