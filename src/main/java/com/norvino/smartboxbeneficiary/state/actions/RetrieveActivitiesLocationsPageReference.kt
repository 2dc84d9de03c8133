/*
 * Wraps BoxesActions.retrieveNormalMapActivityLocationsPage in a ten-argument function object, so
 * the page fetch can be passed as a value, as RetrieveActivitiesLocationsBlock does.
 */
package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.state.states.PaginatedActivities
import io.reactivex.Single
import org.threeten.bp.LocalDate

internal class RetrieveActivitiesLocationsPageReference(private val actions: BoxesActions) :
        Function10<Int, Int, String, String, LocalDate?, String?, String, String, String?, String?, Single<BoxesActions.Page<PaginatedActivities>>> {
    /**
     * Each argument is forwarded unchanged and in the same order, so the meaning of each position
     * is set entirely by the called method.
     */
    override fun invoke(
        role: Int,
        size: Int,
        id: String,
        type: String,
        timeStart: LocalDate?,
        timeDialogOption: String?,
        brand: String,
        language: String,
        locationToDisplay: String?,
        state: String?
    ): Single<BoxesActions.Page<PaginatedActivities>> {
        return actions.retrieveNormalMapActivityLocationsPage(
            role,
            size,
            id,
            type,
            timeStart,
            timeDialogOption,
            brand,
            language,
            locationToDisplay,
            state
        )
    }
}
