// Stands in for Cloud Firestore's QuerySnapshot (com.google.firebase.firestore), which no registry serves.
package com.google.firebase.firestore

/**
 * The documents a query found, in the order of the data file.
 */
class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)
