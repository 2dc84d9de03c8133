/*
 * Exposes the root reference of the default Firebase Storage instance, created once when the
 * object is first used, and logs it at debug level on each request.
 */
package com.norvino.smartboxbeneficiary.system

import com.google.firebase.storage.StorageReference
import com.norvino.smartboxbeneficiary.system.utilities.Log

object FirebaseStorage {

    private const val TAG = "FirebaseStorage"

    private val firebaseStorage: com.google.firebase.storage.FirebaseStorage =
        com.google.firebase.storage.FirebaseStorage.getInstance();

    private val storageReference: StorageReference = firebaseStorage.reference

    fun getStorageReference(): StorageReference {
        Log.d(TAG, "getStorageReference storageReference($storageReference)")

        return storageReference
    }
}
