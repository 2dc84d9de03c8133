/*
 * Holds reusable composable lambdas: a preview of the user details form filled with sample data,
 * and two arrow icons tinted with the theme's icon colour.
 */
package booking.user

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import bq.AppTheme
import fo.UserDetailsState
import app.flags.DrawableResources
import nq.FieldState

object UserDetailsFormSingletons {

    /**
     * The sample state is marked valid and its notes field is empty. Every callback is a no-op,
     * and the three unnamed lambdas fill the parameters after formPage2Info in their declared
     * order.
     */
    val preview: @Composable () -> Unit = {
        userDetailsFormScreen(
            state = UserDetailsState(
                activityName = "Auberge du Moulin Vert",
                firstName = FieldState("Camille"),
                lastName = FieldState("Durand"),
                email = FieldState("camille.durand@mail.example"),
                countryISOCode = "+351",
                phone = FieldState("987654321"),
                notes = FieldState(""),
                onTheSocialCart = false,
                isFormValid = true,
                priceToPay = "0,00 €"
            ),
            back = { },
            formPage1Info = { },
            formPage2Info = { },
            { },
            { },
            { }
        )
    }

    /**
     * A null content description marks the icon as decorative, and it keeps its default size.
     */
    val arrowLeftLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = DrawableResources.ic_arrow_left_pressed),
            contentDescription = null,
            tint = AppTheme.iconTint
        )
    }

    /**
     * Unlike the left arrow, this icon is fixed at 18 dp.
     */
    val arrowTopLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = DrawableResources.ic_arrow_top_pressed),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = AppTheme.iconTint
        )
    }

}
