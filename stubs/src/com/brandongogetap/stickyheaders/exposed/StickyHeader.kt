// Stands in for the sticky-headers library's StickyHeader (com.brandongogetap.stickyheaders),
// which no registry serves.
package com.brandongogetap.stickyheaders.exposed

/**
 * Marks the adapter items that stick to the top of the list while their section scrolls.
 */
interface StickyHeader
