package summary

/** An experience in short: its id and the names of its components. */
data class ExperienceSummary(val id: String, val components: List<String>)
