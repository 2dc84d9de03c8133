package events

/** What the price breakdown asks of its host: to go back, or to close. */
abstract class PriceBreakdownEvent

object BackEvent : PriceBreakdownEvent()
