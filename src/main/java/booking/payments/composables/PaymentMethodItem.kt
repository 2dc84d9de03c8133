/*
 * Draws the payment screen as one column: a top bar whose back icon calls onBackPressed, a
 * selectable row for each payment method, a promo code field, an error line with a retry button,
 * an animated area and the pay button. Every user action leaves through a callback. The only state
 * kept here is the typed promo text. So the model passed in decides which method is selected,
 * whether the code is flagged and whether paying is allowed.
 */
package booking.payments.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Button
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norvino.smartboxbeneficiary.R
import model.PaymentMethod
import model.PaymentMethodsState
import theme.AppColors
import theme.AppTypography

/**
 * The payment section: the methods to choose from, a promo code to type, the amount and the
 * button that pays it; while the payment is made, a spinner.
 */
@Composable
internal fun PaymentMethodItem(
    model: PaymentMethodsState,
    onBackPressed: () -> Unit,
    onPaymentMethodSelected: (PaymentMethod) -> Unit,
    onTryAgain: () -> Unit,
    onTextUpdated: (String) -> Unit,
    onConfirm: () -> Unit,
) {
    // Starts empty and is kept across recompositions by remember, but it is not saved across
    // configuration changes. The model learns the text only through onTextUpdated.
    var promoCode by remember { mutableStateOf("") }
    Column {
        TopAppBar(
            title = ComposableSingletons.titleLambda,
            navigationIcon = { IconButton(onClick = onBackPressed, content = ComposableSingletons.backIconLambda) },
        )
        // A row is marked selected when its method equals model.selectedItem. Both the row's
        // selectable modifier and its radio button call onPaymentMethodSelected, so a tap anywhere
        // on the row chooses that method.
        model.items.forEach { method ->
            Row(
                Modifier.fillMaxWidth().selectable(selected = method == model.selectedItem) { onPaymentMethodSelected(method) }.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = method == model.selectedItem, onClick = { onPaymentMethodSelected(method) })
                Text(method.name, style = AppTypography.body)
            }
        }
        // Each change updates the local text first and then forwards it to onTextUpdated. The
        // error outline follows only model.hasPromoCodeError, never the text itself.
        OutlinedTextField(
            value = promoCode,
            onValueChange = { promoCode = it; onTextUpdated(it) },
            label = { Text(stringResource(R.string.order_summary_promo_code_hint)) },
            isError = model.hasPromoCodeError,
            modifier = Modifier.fillMaxWidth().padding(8.dp),
        )
        // Retry only calls onTryAgain and leaves the typed code as it is.
        if (model.hasPromoCodeError) {
            Text(stringResource(R.string.invalid_promo_code_for_app), color = AppColors.error, modifier = Modifier.padding(horizontal = 8.dp))
            TextButton(onClick = onTryAgain) { Text(stringResource(R.string.retry)) }
        }
        AnimatedVisibility(visible = model.isSaving, content = ComposableSingletons.animatedVisibilityLambda)
        // Stays disabled until a method is selected and while model.isSaving is true, so onConfirm
        // cannot fire again during a payment. The label is the pay-now string, a space, then
        // model.amountAsString.
        Button(onClick = onConfirm, enabled = model.selectedItem != null && !model.isSaving, modifier = Modifier.fillMaxWidth().padding(8.dp)) {
            Text(stringResource(R.string.btn_pay_now) + " " + model.amountAsString)
        }
    }
}
