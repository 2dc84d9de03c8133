package events

/** What the price breakdown asks of its screen. */
sealed class PriceBreakdownEvent

/** Close the breakdown itself. */
object BackEvent : PriceBreakdownEvent()
