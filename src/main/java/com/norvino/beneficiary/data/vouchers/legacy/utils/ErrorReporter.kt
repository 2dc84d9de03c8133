package com.norvino.beneficiary.data.vouchers.legacy.utils

import com.norvino.smartboxbeneficiary.errors.NonFatalError
import com.norvino.smartboxbeneficiary.extensions.logNonFatalError

object ErrorReporter {

    /** Reports an error that the app recovers from, as the program does (crash reporting). */
    fun recordNonFatal(error: NonFatalError) = error.logNonFatalError()
}
