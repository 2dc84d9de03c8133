// Stands in for Firebase Storage's FirebaseStorage (com.google.firebase.storage), which no registry serves.
package com.google.firebase.storage

import java.io.File

/**
 * The bucket is the folder stubs/data/firebase-storage (data folder set by the system property
 * "stubs.data"): an object's path is a file's path under it.
 */
class FirebaseStorage private constructor(private val bucket: File) {

    val reference: StorageReference
        get() = StorageReference(bucket, "")

    companion object {
        private val shared: FirebaseStorage by lazy {
            val dataDir = File(System.getProperty("stubs.data") ?: "stubs/data")
            FirebaseStorage(File(dataDir, "firebase-storage"))
        }

        @JvmStatic
        fun getInstance(): FirebaseStorage = shared
    }
}
