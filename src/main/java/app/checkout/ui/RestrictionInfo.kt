/*
 * Holds one restriction bullet as a list item whose header index is set after creation; equality
 * and the hash cover both the bullet and the index.
 */
package app.checkout.ui

import headers.HeaderIndexed as ListItem

class RestrictionInfo(bullet: String) : ListItem {
    val bullet: String
    /**
     * This is mutable and part of hashCode, so changing it alters an instance already stored in a
     * hash-based collection.
     */
    override var headerIndex: Int = 0
    init {
        this.bullet = bullet
    }
    override fun toString(): String {
        return "RestrictionInfo(bullet=" + bullet + ", headerIndex=" + headerIndex
                .toString() + ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        var x = other as RestrictionInfo
        return bullet == (x.bullet) && headerIndex == (x.headerIndex)
    }

    override fun hashCode(): Int {
        var c = bullet.hashCode()
        return 31 * c + headerIndex
    }
}
