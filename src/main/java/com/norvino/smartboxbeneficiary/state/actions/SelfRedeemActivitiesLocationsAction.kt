/*
 * Store thunk that starts the self-redeem location search and always returns null. It copies the
 * filter with the remotely configured radius, reads detailedLocationPageSize, and hands everything
 * to BoxesActions.retrieveActivitiesLocations with the detailed-locations page fetcher.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.extensions.selfRedeemRadiusFromCoordinate
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.FirebaseRemoteConfiguration
import tw.geothings.rekotlin.StoreType

/**
 * Retrieve activity locations for self redeem.
 * Changes search radius distance parameter
 *
 */
internal class SelfRedeemActivitiesLocationsAction(
    private val filter: FilterInformation,
    private val boxId: String,
    private val listSort: String?
) : (NorvinoState, StoreType<NorvinoState>) -> Nothing? {

    override fun invoke(state: NorvinoState, store: StoreType<NorvinoState>): Nothing? {

        val selfRedeemRadius = FirebaseRemoteConfiguration.selfRedeemRadiusFromCoordinate
        val selfRedeemFilter = filter.copy(
            radius = selfRedeemRadius
        )

        val pageSize = FirebaseRemoteConfiguration
            .getLong("detailedLocationPageSize")
            .toInt()

        // A totalCount of 0 sends retrieveActivitiesLocations down the unknown-count path, which
        // starts with one request at offset 0. startDate is null here.
        BoxesActions.retrieveActivitiesLocations(
            state,
            store,
            boxId,
            pageSize,
            0,
            selfRedeemFilter,
            null,
            listSort,
            BoxesActions::retrieveSelfRedeemActivityLocationsPage
        )

        return null
    }
}
