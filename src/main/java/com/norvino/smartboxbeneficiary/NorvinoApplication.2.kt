package com.norvino.smartboxbeneficiary

import com.norvino.smartboxbeneficiary.state.reducers.AppReducer
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import tw.geothings.rekotlin.Store

/**
 * Single process-wide store; repeated equal states are not re-sent to subscribers.
 */
private val mainStore: Store<NorvinoState> =

    Store(reducer = AppReducer::reduce,
        state = NorvinoState(),
        automaticallySkipRepeats = true)

fun getMainStore(): Store<NorvinoState> {
    return mainStore
}
