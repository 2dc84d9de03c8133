/*
 * Turns navigation ScreenEvents into route commands started from the given Activity. Three
 * functions branch on the event's typeOfSourceScreen: 1 picks the manual variant of the route, 2
 * picks the automatic one, and any other value is only logged. The success screen instead takes
 * its title and message either as ready strings or as string resources, and prefers the strings.
 * It also needs an analytics screen name in both cases.
 */
package com.norvino.smartboxbeneficiary.extensions

import android.app.Activity
import com.norvino.smartboxbeneficiary.extensions.platform.multipleLet
import com.norvino.smartboxbeneficiary.routing.routes.OpenBoxDetailsBeforeCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenRegisterBeneficiaryCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenSuccessCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenVoucherInputHelpCommand
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent

// Source screen types: 1 = manual voucher input, 2 = automatic voucher input
fun openVoucherInputHelpScreen(
    activity: Activity, event: ScreenEvent.GoToVoucherInputHelpScreen
) {
    // The manual and automatic sources use separate factory methods of the same command, so the
    // route knows which input flow it came from.
    if (event.typeOfSourceScreen == 1) {
        val screen = OpenVoucherInputHelpCommand.openVoucherInputHelpScreenFromManual(activity)
        screen.navigate()
    } else if (event.typeOfSourceScreen == 2) {
        val screen = OpenVoucherInputHelpCommand.openVoucherInputHelpScreenFromAuto(activity)
        screen.navigate()
    } else {
        // An unknown source type, for example 0, opens nothing and only leaves a verbose log
        // tagged with the activity's class name.
        Log.v(
            activity.javaClass.simpleName,
            "Could not find the information necessary to open Voucher Input Help Screen"
        )
    }
}

/**
 * This uses the same 1/2 source-type split as the help screen, with the box details route in its
 * place.
 */
fun openBoxDetailsBeforeScreen(activity: Activity, event: ScreenEvent.GoToBoxDetailsBeforeScreen) {
    if (event.typeOfSourceScreen == 1) {
        val screen = OpenBoxDetailsBeforeCommand.openBoxDetailsBeforeScreenFromManual(activity)
        screen.navigate()
    } else if (event.typeOfSourceScreen == 2) {
        val screen = OpenBoxDetailsBeforeCommand.openBoxDetailsBeforeScreenFromAuto(activity)
        screen.navigate()
    } else {
        Log.v(
            activity.javaClass.simpleName,
            "Could not find the information necessary to open Box Details Before Screen"
        )
    }
}

/**
 * This uses the same 1/2 source-type split, here for the beneficiary registration route.
 */
fun openRegisterBeneficiaryScreen(
    activity: Activity,
    event: ScreenEvent.GoToRegisterBeneficiaryScreen
) {
    if (event.typeOfSourceScreen == 1) {
        val screen =
            OpenRegisterBeneficiaryCommand.openRegisterBeneficiaryScreenFromManual(activity)
        screen.navigate()
    } else if (event.typeOfSourceScreen == 2) {
        val screen = OpenRegisterBeneficiaryCommand.openRegisterBeneficiaryScreenFromAuto(activity)
        screen.navigate()
    } else {
        Log.v(
            activity.javaClass.simpleName,
            "Could not find the information necessary to open Register Beneficiary Screen"
        )
    }
}

/**
 * The first multipleLet that yields a non-null value ends the elvis chain, so the resource-based
 * attempt runs only when the string-based one yields null.
 */
fun openSuccessScreen(activity: Activity, event: ScreenEvent.GoToSuccessScreen) {
    multipleLet(
        event.titleString, event.messageString, event.analyticsScreenName
    ) { title, message, screenName ->
        OpenSuccessCommand(
            activity, title, message, screenName
        ).navigate()
        // Returning true keeps this branch's result non-null, so the following ?: does not also
        // navigate from the resource-based branch.
        true
    } ?: multipleLet(
        event.titleResource, event.messageResource, event.analyticsScreenName
    ) { titleResource, messageResource, screenName ->
        val title = activity.getString(titleResource)
        // If a resource id does not exist, getString throws before any navigation happens.
        val message = activity.getString(messageResource)

        OpenSuccessCommand(
            activity, title, message, screenName
        ).navigate()
    } ?: Log.v(
        "SuccessScreenActivity", "Could not find the information necessary to open Success Screen"
    )
}
