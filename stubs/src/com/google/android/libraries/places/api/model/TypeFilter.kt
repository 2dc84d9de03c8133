// Stands in for Places' TypeFilter (com.google.android.libraries.places.api.model): the served Places
// versions no longer have it.
package com.google.android.libraries.places.api.model

/**
 * The kinds of place an autocomplete request may be limited to; a place in stubs/data/places.json
 * lists the kinds it is under "types".
 */
enum class TypeFilter {
    REGIONS
}
