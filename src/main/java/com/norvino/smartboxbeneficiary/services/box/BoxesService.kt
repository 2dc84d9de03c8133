/*
 * Declares box retrieval as one-shot RxJava Singles: a list of boxes, one box by boxId, or a Box
 * built from a given one.
 */
package com.norvino.smartboxbeneficiary.services.box

import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import io.reactivex.Single
import org.threeten.bp.LocalDate

interface BoxesService {

    fun retrieveBoxes(): Single<List<Box>>
    fun retrieveBox(boxId: String, forceUpdate: Boolean = false): Single<Box>
    /**
     * Overrides inherit these defaults and cannot redeclare them, so omitted arguments always mean
     * empty filter, "selection" sort, no date and startOffset -1.
     */
    fun retrieveBoxDetail(box: Box, filter: FilterInformation = FilterInformation(), listSort: String? = "selection", date: LocalDate? = null, startOffset: Int = -1): Single<Box>

    /**
     * Defaults are evaluated per call, so each call that omits them reads the local authentication
     * info and current time afresh.
     */
    fun retrieveLocalBoxesInformation(
        authenticationInfo: AuthenticationInfo = AuthenticationInfo.getLocalAuthenticationInfo(),
        startTime: Long = System.currentTimeMillis(),
    ): Single<List<Box>>
    fun retrieveRemoteBoxesInformation(startTime: Long = System.currentTimeMillis()): Single<List<Box>>
}
