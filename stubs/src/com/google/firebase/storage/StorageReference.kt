// Stands in for Firebase Storage's StorageReference (com.google.firebase.storage), which no registry serves.
package com.google.firebase.storage

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * A path in the bucket folder; "" is the root.
 */
class StorageReference internal constructor(private val bucket: File, val path: String) {

    fun child(pathString: String): StorageReference =
            StorageReference(bucket, listOf(path, pathString).filter { it.isNotEmpty() }.joinToString("/").trim('/'))

    /**
     * The object's bytes. Fails when there is no such object, or when it is larger than
     * [maxDownloadSizeBytes].
     */
    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> {
        val file = File(bucket, path)
        return when {
            !file.isFile -> Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
            file.length() > maxDownloadSizeBytes ->
                Tasks.forException(IOException("Object $path is larger than $maxDownloadSizeBytes bytes"))
            else -> Tasks.forResult(file.readBytes())
        }
    }

    override fun toString(): String = "gs://${bucket.name}/$path"
}
