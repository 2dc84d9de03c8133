package bj

/**
 * A message that the user answered: its title and text as given, and the button pressed.
 */
data class MessageEvent(val title: String, val message: String, val buttonText: String)
