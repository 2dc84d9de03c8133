/*
 * Keeps a most-recent-first list of up to three searches. It works on a copy, so the caller's
 * deque is left unmodified.
 */
package com.norvino.smartboxbeneficiary.state.reducers

import com.norvino.smartboxbeneficiary.extensions.models.getDisplayText
import com.norvino.smartboxbeneficiary.models.box.FilterInformation

import java.util.ArrayDeque

internal object RecentSearchesUpdater : Function2<ArrayDeque<FilterInformation>?, FilterInformation, ArrayDeque<FilterInformation>> {

    override operator fun invoke(
        recentSearches: ArrayDeque<FilterInformation>?,
        recentSearch: FilterInformation
    ): ArrayDeque<FilterInformation> {
        val updatedRecentSearches =
            recentSearches?.clone() ?: ArrayDeque()

        // Blank searches are ignored only when a list exists; with a null list, even a blank
        // search is added.
        if (recentSearches != null && recentSearch.getDisplayText()?.trim().isNullOrBlank()) return updatedRecentSearches

        for (oldRecentSearch in updatedRecentSearches) {
            // A repeated search, matched by equality, moves to the front rather than being added
            // twice.
            if (oldRecentSearch == recentSearch) {
                updatedRecentSearches.remove(oldRecentSearch)
                updatedRecentSearches.addFirst(recentSearch)
                // stop iterating: the deque was just modified
                return updatedRecentSearches
            }
        }

        // A full list drops its oldest entry, so [A, B, C] plus D gives [D, A, B].
        if (updatedRecentSearches.size < 3) {
            updatedRecentSearches.addFirst(recentSearch)
        } else {
            updatedRecentSearches.removeLast()
            updatedRecentSearches.addFirst(recentSearch)
        }

        return updatedRecentSearches
    }
}
