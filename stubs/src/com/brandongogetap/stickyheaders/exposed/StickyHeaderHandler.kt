// Stands in for the sticky-headers library's StickyHeaderHandler (com.brandongogetap.stickyheaders),
// which no registry serves.
package com.brandongogetap.stickyheaders.exposed

/**
 * Gives the layout manager the adapter's items, position for position, so it can tell which are
 * [StickyHeader]s.
 */
interface StickyHeaderHandler {
    fun getAdapterData(): List<*>
}
