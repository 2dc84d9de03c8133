/*
 * Acts as a store block that starts the retrieval of a box's activity locations. It hands the
 * state, the store and the request's filter, date and sort to
 * BoxesActions.retrieveActivitiesLocations, together with a page reference that fetches each page.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import org.threeten.bp.LocalDate
import tw.geothings.rekotlin.StoreType

/**
 * Requests the activity locations from offset 0 with the remotely configured page size.
 */
internal class RetrieveActivitiesLocationsBlock(
    private val boxId: String,
    private val filter: FilterInformation,
    private val date: LocalDate?,
    private val listSort: String?
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {
    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {
        // The remote value is a Long; toInt keeps only its low 32 bits, so a value outside the Int
        // range would not survive.
        val pageSize =
            FirebaseRemoteConfiguration.getLong("locationsPageSize").toInt()

        BoxesActions.retrieveActivitiesLocations(
            state,
            store,
            boxId,
            pageSize,
            0,
            filter,
            date,
            listSort,
            RetrieveActivitiesLocationsPageReference(BoxesActions)
        )
        // Null is the only value the Nothing? return type allows.
        return null
    }
}
