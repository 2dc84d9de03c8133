/*
 * Compose front end for picking a phone country code. CountryCodeInput shows the current code as a
 * clickable row. CountryCodeSelectorDialog embeds the view-based CountryCodePicker and opens its
 * selection dialog whenever isVisible is true. A selection comes back through onCountrySelected,
 * with the code given both as text and as a number. Dismissing or cancelling the dialog is
 * reported through onDialogDismissed.
 */
package app.ui.countrycode

import android.app.Dialog
import android.content.DialogInterface
import android.view.LayoutInflater
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ui.modifier.appClickable
import com.hbb20.CountryCodePicker
import com.norvino.beneficiary.core.utils.configure
import com.norvino.beneficiary.databinding.CountryCodePickerBinding
import com.norvino.smartboxbeneficiary.R.drawable as DrawableResources
import theme.AppTypography

/**
 * The whole row is clickable, so tapping either the code text or the arrow calls onClick.
 */
@Composable
fun CountryCodeInput(
    code: String,
    onClick: () -> Unit
) {

    Row(
        modifier = Modifier
            .appClickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = code,
            style = AppTypography.body,
        )
        // The 8dp arrow is decorative, so it has no content description.
        Icon(
            painter = painterResource(DrawableResources.tooltip_arrow_down),
            tint = Color.Black,
            contentDescription = null,
            modifier = Modifier
                .padding(start = 4.dp)
                .size(8.dp)
        )
    }
}

// Hosts the view-based CountryCodePicker dialog inside Compose
@Composable
fun CountryCodeSelectorDialog(
    isVisible: Boolean,
    onDialogDismissed: () -> Unit,
    onCountrySelected: (String, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Alpha hides the box without removing it, so the embedded picker view stays alive between
    // openings. At alpha 0 the 33% black backdrop is hidden too.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(if (isVisible) 1f else 0f)
            .background(Color.Black.copy(alpha = 0.33f)),
        contentAlignment = Alignment.Center
    ) {
        // The factory runs only when the view is created, so the listeners keep the
        // onCountrySelected and onDialogDismissed passed at that time.
        AndroidView(factory = { context ->
            val binding = CountryCodePickerBinding.inflate(LayoutInflater.from(context), null, false)

            binding.picker.setOnCountryChangeListener {
                // The picker is read after the change, and its code is passed both as its string
                // form and as an Int.
                val countryCode = binding.picker.selectedCountryCode
                onCountrySelected(countryCode, binding.picker.selectedCountryCodeAsInt)
            }
            binding.picker.setDialogEventsListener(object : CountryCodePicker.DialogEventsListener {
                // Opening the dialog needs no action here.
                override fun onCcpDialogOpen(dialog: Dialog) {
                }

                // Both dismiss and cancel report dismissal, so the caller hears about it on either path.
                override fun onCcpDialogDismiss(dialog: DialogInterface) {
                    onDialogDismissed.invoke()
                }

                override fun onCcpDialogCancel(dialog: DialogInterface) {
                    onDialogDismissed.invoke()
                }
            })
            binding.picker.configure()
            return@AndroidView binding.root
        }, update = { view ->
            if (isVisible) {
                // update runs on every recomposition, so the dialog is launched again each time this
                // recomposes while visible.
                view.launchCountrySelectionDialog()
            }
        })
    }
}
