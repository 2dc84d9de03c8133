/*
 * Holds keys and states as separate string lists, both empty by default.
 */
package toggle

data class ToggleOptionsList(
    val keys: List<String> = emptyList(),
    val states: List<String> = emptyList()
)
