/*
 * Chooses where the app lands after logout, using the application-wide context rather than any
 * Activity.
 */
package com.norvino.smartboxbeneficiary.extensions

import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.routing.routes.OpenRegisterBoxCommand
import com.norvino.smartboxbeneficiary.routing.routes.OpenWelcomeCommand
import com.norvino.smartboxbeneficiary.system.LanguageManager

fun openScreenAfterLogout(){
    // A single configured locale skips the welcome screen and opens box registration with a
    // cleared stack, while zero or several locales both open welcome.
    if (LanguageManager.languagesLocales.size != 1) {
        val screen = OpenWelcomeCommand(context = NorvinoApplication.instance)
        screen.navigate()
    } else {
        val route = OpenRegisterBoxCommand(
            context = NorvinoApplication.instance,
            clearStack = true
        )
        route.navigate()
    }
}
