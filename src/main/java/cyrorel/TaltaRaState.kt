/*
 * Immutable display state in which every field has a default, so TaltaRaState() gives empty
 * strings, a null expiry date and icon, and all flags false.
 */
package cyrorel

data class TaltaRaState(
    val code: String = "",
    val expirationDate: String? = null,
    val expirationDateIcon: Int? = null,
    val expirationDateTooltip: String = "",
    val image: String = "",
    val title: String = "",
    val description: String = "",
    val isRedeemed: Boolean = false,
    val isActive: Boolean = false,
    val showTicket: Boolean = false,
    val showFindActivities: Boolean = false,
    val showFavorites: Boolean = false,
    val showExchange: Boolean = false
)
