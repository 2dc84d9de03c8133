// Stands in for Cloud Firestore's FirebaseFirestore (com.google.firebase.firestore), which no registry serves.
package com.google.firebase.firestore

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * An in-memory document store, read once from stubs/data/firestore.json (folder set by the system
 * property "stubs.data"), shaped {"<collection>": {"<document id>": {"<field>": value, ...}}}.
 * Whole JSON numbers are held as Long, as Firestore returns them.
 */
class FirebaseFirestore private constructor(
        private val collections: Map<String, List<DocumentSnapshot>>
) {

    fun collection(collectionPath: String): CollectionReference =
            CollectionReference(collectionPath, collections[collectionPath].orEmpty())

    companion object {
        private val shared: FirebaseFirestore by lazy {
            val dataDir = File(System.getProperty("stubs.data") ?: "stubs/data")
            FirebaseFirestore(read(File(dataDir, "firestore.json")))
        }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared

        private fun read(file: File): Map<String, List<DocumentSnapshot>> {
            val root = JSONObject(file.readText())
            return root.keys().asSequence().associateWith { collectionPath ->
                val documents = root.getJSONObject(collectionPath)
                documents.keys().asSequence().map { id ->
                    @Suppress("UNCHECKED_CAST")
                    DocumentSnapshot(id, toValue(documents.getJSONObject(id)) as Map<String, Any?>)
                }.toList()
            }
        }

        private fun toValue(json: Any?): Any? = when (json) {
            JSONObject.NULL -> null
            is JSONObject -> json.keys().asSequence().associateWith { toValue(json.get(it)) }
            is JSONArray -> (0 until json.length()).map { toValue(json.get(it)) }
            is Int -> json.toLong()
            else -> json
        }
    }
}
