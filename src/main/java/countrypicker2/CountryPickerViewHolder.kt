/*
 * Holds one country row. setCountryName writes the name into the bound text view. From
 * construction onward, each click on that view becomes a CountryItemClick pushed into the subject,
 * which the base view holder also receives. create inflates the binding and wires it to the given
 * subject.
 */
package countrypicker2

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.CountryPickerItemBinding
import com.jakewharton.rxbinding3.view.clicks
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.BaseViewHolder as ItemViewHolder
import com.norvino.smartboxbeneficiary.views.base.newViewHolder.ClickAction as ItemClick
import io.reactivex.subjects.PublishSubject

class CountryPickerViewHolder(
    private val binding: CountryPickerItemBinding,
    subject: PublishSubject<ItemClick>
) : ItemViewHolder(binding.root, subject) {

    init {
        with(binding) {
            // Clicks on the country text are forwarded to the subject as item clicks
            text.clicks().map(this@CountryPickerViewHolder::createClickEvent).subscribe(subject)
        }
    }

    fun setCountryName(countryName: String) = with(binding) {
        text.text = countryName
    }

    /**
     * adapterPosition is read when the click arrives, not when the holder is built, so the event
     * carries the row's position at click time; the Unit from clicks() is ignored.
     */
    private fun createClickEvent(event: Unit) = CountryItemClick(adapterPosition)

    companion object {
        fun create(parentView: ViewGroup, subject: PublishSubject<ItemClick>): CountryPickerViewHolder {
            val inflater = LayoutInflater.from(parentView.context)
            // Passing false leaves adding the view to parentView to the caller; parentView only
            // supplies layout parameters here.
            val binding = CountryPickerItemBinding.inflate(inflater, parentView, false)
            return CountryPickerViewHolder(binding, subject = subject)
        }
    }
}
