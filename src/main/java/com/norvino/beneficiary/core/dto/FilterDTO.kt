package com.norvino.beneficiary.core.dto

import android.os.Parcelable
import filtermodel.Filter
import kotlinx.android.parcel.Parcelize

/**
 * A filter as it travels in an intent or a saved state: its options as parallel lists.
 */
@Parcelize
data class FilterDTO(val key: String, val name: String, val values: List<String>, val names: List<String>) : Parcelable {

    fun toFilter() = Filter(key, name, values.zip(names) { value, name -> Filter.Option(value, name) })

    companion object {
        fun from(filter: Filter) = FilterDTO(filter.key, filter.name, filter.options.map { it.value }, filter.options.map { it.name })
    }
}
