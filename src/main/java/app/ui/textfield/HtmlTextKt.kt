/*
 * Shows HTML strings in Compose by hosting a classic TextView through AndroidView. Both
 * composables parse the string with fromHtml, set a text appearance and link movement method, let
 * Linkify add links for the literal input under the given schema, then call replaceUrlSpans;
 * HtmlTextAdvanced also colors the words that extractBold returns.
 */
package app.ui.textfield

import android.content.Context
import android.text.method.LinkMovementMethod as ClickableMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.norvino.beneficiary.core.utils.colorMatchingWord
import com.norvino.beneficiary.core.utils.extractBold
import com.norvino.beneficiary.core.utils.fromHtml
import com.norvino.beneficiary.core.utils.replaceUrlSpans
import com.norvino.beneficiary.core.utils.toSpannableString
import com.norvino.smartboxbeneficiary.R.color as AppColors
import com.norvino.smartboxbeneficiary.R.style as AppStyles
import java.util.regex.Pattern

@Composable
fun HtmlText(
    modifier: Modifier = Modifier,
    stringWithLink: String,
    schema: String,
    @StyleRes textAppearance: Int = AppStyles.Body2
) {
    // The factory builds the TextView once; update reapplies stringWithLink, schema and
    // textAppearance whenever they change.
    AndroidView(
        modifier = modifier,
        factory = { context: Context -> TextView(context) },
        update = { textView ->
            textView.apply {
                setTextAppearance(textAppearance)
                // Pattern.quote makes the whole raw input match literally, so regex metacharacters
                // in it are not interpreted.
                val pattern = Pattern.compile(Pattern.quote(stringWithLink))
                val html = stringWithLink.fromHtml()
                setText(html)
                // Without a link movement method, taps on link spans are not dispatched.
                movementMethod = ClickableMovementMethod.getInstance()
                // This must follow setText, because Linkify scans the text already on the view;
                // each match gets a URL span prefixed with schema.
                Linkify.addLinks(this, pattern, schema)
                // Runs last, so any spans that Linkify added are already present.
                replaceUrlSpans()
            }
        },
    )
}

@Composable
fun HtmlTextAdvanced(
    stringWithLink: String,
    schema: String,
    modifier: Modifier = Modifier,
    @StyleRes textAppearance: Int = AppStyles.Body2,
    color: Int = AppColors.primary_500
) {
    // Unlike HtmlText, all setup happens in factory, which runs when the view is created.
    AndroidView(
        modifier = modifier,
        factory = { context: Context ->
            TextView(context).apply {
                val pattern = Pattern.compile(Pattern.quote(stringWithLink))
                val words = stringWithLink.extractBold()
                setTextAppearance(textAppearance)
                val spanable = stringWithLink.fromHtml().toSpannableString()
                setText(spanable.colorMatchingWord(context, words, color))
                movementMethod = ClickableMovementMethod.getInstance()
                Linkify.addLinks(this, pattern, schema)
                replaceUrlSpans()
            }
        },
    )
}
