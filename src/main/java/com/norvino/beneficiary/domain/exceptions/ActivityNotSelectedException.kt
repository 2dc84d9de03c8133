package com.norvino.beneficiary.domain.exceptions

/** An activity's details were asked for before an activity was chosen. */
class ActivityNotSelectedException : IllegalStateException("No activity is selected")
