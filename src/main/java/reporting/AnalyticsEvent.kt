package reporting

/**
 * A failure that analytics reports: in which part of the app, what was done, what went wrong, the
 * error's message and any parameters.
 */
data class AnalyticsEvent(
    val category: Category,
    val action: String,
    val label: String,
    val errorMsg: String?,
    val parameters: Map<String, String>?
) {
    enum class Category { APP, AUTH, API }
}
