/*
 * Holds composable lambdas as object properties, so each one is created once and then reused. They
 * cover the payment-method title text, a back-arrow icon, a loading indicator for an
 * AnimatedVisibility block, and three previews of PaymentMethodItem. The previews differ only in
 * their PaymentMethodsState: no selection, Card selected while saving, and Card selected with a
 * promo-code error. All three use every PaymentMethod and the same amount string, and their
 * callbacks do nothing.
 */
package booking.payments.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import components.LoadingIndicator
import com.norvino.smartboxbeneficiary.R
import kotlinx.collections.immutable.toImmutableList
import model.PaymentMethod
import model.PaymentMethodsState
import theme.AppColors
import theme.AppTypography

internal object ComposableSingletons {
    val titleLambda: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.payment_method_title),
            style = AppTypography.titleStyle
        )
    }
    /**
     * A null contentDescription marks the icon as decorative for accessibility services.
     */
    val backIconLambda: @Composable (() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_left),
            contentDescription = null,
            tint = AppColors.iconTint
        )
    }
    /**
     * Its receiver is AnimatedVisibilityScope, so it can be passed directly as AnimatedVisibility
     * content.
     */
    val animatedVisibilityLambda: @Composable (AnimatedVisibilityScope.() -> Unit) = {
        LoadingIndicator()
    }
    /**
     * A null selectedItem gives the starting case, before any method has been picked.
     */
    val previewLambda4: @Composable (() -> Unit) = {
        val model = PaymentMethodsState(
            items = PaymentMethod.all().toImmutableList(),
            selectedItem = null,
            amountAsString = "30,00 €"
        )

        PaymentMethodItem(
            model = model,
            onBackPressed = {},
            onPaymentMethodSelected = {},
            onTryAgain = {},
            onTextUpdated = {},
            onConfirm = {}
        )
    }
    val previewLambda5: @Composable (() -> Unit) = {
        val model = PaymentMethodsState(
            isSaving = true,
            items = PaymentMethod.all().toImmutableList(),
            selectedItem = PaymentMethod.Card,
            amountAsString = "30,00 €"
        )

        PaymentMethodItem(
            model = model,
            onBackPressed = {},
            onPaymentMethodSelected = {},
            onTryAgain = {},
            onTextUpdated = {},
            onConfirm = {}
        )
    }
    val previewLambda6: @Composable (() -> Unit) = {
        val model = PaymentMethodsState(
            items = PaymentMethod.all().toImmutableList(),
            selectedItem = PaymentMethod.Card,
            amountAsString = "30,00 €",
            hasPromoCodeError = true
        )

        PaymentMethodItem(
            model = model,
            onBackPressed = {},
            onPaymentMethodSelected = {},
            onTryAgain = {},
            onTextUpdated = {},
            onConfirm = {}
        )
    }
}
