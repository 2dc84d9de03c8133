package selection

/** A screen that the country picker tells the country chosen (its ISO code). */
interface CountrySelectionListener {
    fun onCountrySelected(code: String)
}
