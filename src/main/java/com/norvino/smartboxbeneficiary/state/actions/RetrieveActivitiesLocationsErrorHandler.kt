package com.norvino.smartboxbeneficiary.state.actions

import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.errors.AppErrorFactory
import com.norvino.smartboxbeneficiary.errors.RetrieveActivitiesLocationsAppError
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions.RetrieveActivitiesEnd
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.Log
import tw.geothings.rekotlin.StoreType

/**
 * Reports a failed locations fetch for the box stored under boxId.
 */
internal class RetrieveActivitiesLocationsErrorHandler(
    private val store: StoreType<NorvinoState>,
    private val state: NorvinoState,
    private val boxId: String
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // The local name shadows the parameter, so everything below uses the wrapped error, not
        // the raw throwable.
        val error = AppErrorFactory.from(
            error,
            titleResourceString = R.string.error_title_boxes,
            yesButton = R.string.retry
        )

        // The global error is set before the retrieval ends. A boxId with no box ends it with
        // a null box, read from the state captured at construction.
        store.dispatch(GlobalActions.SetError(error))
        store.dispatch(
            RetrieveActivitiesEnd(
                box = state.boxes.boxes[boxId],
                error = RetrieveActivitiesLocationsAppError(error)
            )
        )

        Log.i("BoxesActions", "Activities location retrieval failed.", error)
    }
}
