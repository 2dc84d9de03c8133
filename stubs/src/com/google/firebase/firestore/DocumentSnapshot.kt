// Stands in for Cloud Firestore's DocumentSnapshot (com.google.firebase.firestore), which no registry serves.
package com.google.firebase.firestore

/**
 * One document: its id and its fields.
 */
class DocumentSnapshot internal constructor(
        val id: String,
        internal val data: Map<String, Any?>
) {

    /**
     * The field's value, or null when the document has no such field.
     */
    operator fun get(field: String): Any? = data[field]
}
