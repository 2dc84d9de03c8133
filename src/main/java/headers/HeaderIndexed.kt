package headers

/**
 * An item of a list with headers: the index of the header it shows under.
 */
interface HeaderIndexed {
    val headerIndex: Int
}
