/*
 * Exposes the label codes, each paired in q with its formatted text and sorted by ValueComparator,
 * and the selected label, as LiveData. The list is built once in init. bindSubject sends
 * CountryItemClick positions to selectAt, which indexes the sorted list, so positions must follow
 * that order.
 */
package app.picker

import a40.a_2
import a50.q
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import codes.LabelCodes
import countrypicker2.CountryItemClick
import events.AdapterEvent
import formatting.StringFormatter
import java.util.Comparator
import x40.b_2

class OptionsViewModel: ViewModel() {

    private val labels: MutableLiveData<List<q<String, String>>> = MutableLiveData()
    private val disposables = a_2()

    private val selectedLabel: MutableLiveData<String> = MutableLiveData()
    fun getLabels(): LiveData<List<q<String, String>>> = labels
    fun getSelectedLabel(): LiveData<String> = selectedLabel

    init {
        val labelCodes = LabelCodes.all()
        labels.value = labelCodes
            .map { q(it, StringFormatter.format(it).r()) }
            .sortedWith(ValueComparator())
    }

    /**
     * Orders entries by passing their b() values to d50.a_2.d, and expects both entries to be
     * non-null.
     */
    private class ValueComparator: Comparator<q<String, String>> {
        override fun compare(lhs: q<String, String>?, rhs: q<String, String>?): Int {
            return d50.a_2.d(lhs!!.b(), rhs!!.b())
        }
    }

    fun bindSubject(subject: b_2<AdapterEvent>) {
        // Events other than CountryItemClick match no branch of the when and are ignored.
        val disposable = subject.F { when (it) {
            is CountryItemClick -> selectAt(it.position)
        } }
        v40.a_2.a(disposable, disposables)
    }

    private fun selectAt(position: Int) {
        val value = labels.value
        // A missing list, or a position at or past the end, leaves the selection unchanged; with
        // three labels, position 3 is ignored.
        if (value != null && position < value.size) {
            selectedLabel.value = value[position].c()!!
        }
    }
}
