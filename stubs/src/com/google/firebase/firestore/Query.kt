// Stands in for Cloud Firestore's Query (com.google.firebase.firestore), which no registry serves.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * The documents a query selects; each filter narrows them further. [get] completes at once, and
 * its listeners run on the main thread as Firestore's do.
 */
open class Query internal constructor(private val documents: List<DocumentSnapshot>) {

    /**
     * Equality as Firestore compares it: numbers by value (an Int matches a stored Long), anything
     * else only with a value of the same type, so a string never matches a number. A document
     * without the field never matches.
     */
    fun whereEqualTo(field: String, value: Any?): Query =
            Query(documents.filter { document ->
                document.data.containsKey(field) && valuesEqual(document.data[field], value)
            })

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(documents))

    private fun valuesEqual(stored: Any?, value: Any?): Boolean =
            if (stored is Number && value is Number) {
                stored.toDouble() == value.toDouble()
            } else {
                stored == value
            }
}
