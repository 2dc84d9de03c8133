package app.model

/** A country a box is valid in. */
data class CountryInfo(val code: String, val name: String)
