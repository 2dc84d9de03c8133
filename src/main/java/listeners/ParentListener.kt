package listeners

import org.threeten.bp.LocalDateTime

/**
 * The fragment or activity around a calendar: told how far the months are scrolled and which day
 * is picked.
 */
interface ParentListener {
    fun onScrollOffsetChanged(offset: Int) {}

    fun onDateSelected(date: LocalDateTime)
}
