package app.model

/** The theme of a box, such as stays or gastronomy. */
data class UniverseInfo(val code: String, val name: String)
