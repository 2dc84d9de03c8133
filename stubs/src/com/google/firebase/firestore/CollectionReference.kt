// Stands in for Cloud Firestore's CollectionReference (com.google.firebase.firestore), which no registry serves.
package com.google.firebase.firestore

/**
 * A whole collection: the query that selects every document in it.
 */
class CollectionReference internal constructor(
        val id: String,
        documents: List<DocumentSnapshot>
) : Query(documents)
