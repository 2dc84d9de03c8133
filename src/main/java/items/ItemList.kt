package items

import androidx.compose.runtime.Immutable

/** The rows of a list, as one value that Compose compares as a whole. */
@Immutable
data class ItemList<out T>(val items: List<T>)
