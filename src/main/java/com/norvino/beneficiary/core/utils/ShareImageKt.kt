/*
 * Writes a bitmap as PNG into the app cache and opens the system share chooser with a FileProvider
 * URI for that file.
 */
package com.norvino.beneficiary.core.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

@Throws(
    java.lang.Exception::class,
)
fun shareBitmap(
    context: Context,
    image: Bitmap,
    title: String,
) {
    val imagesFolderFile = File(context.cacheDir, "images")
    imagesFolderFile.mkdirs()
    // The path is fixed, so each call overwrites the previous image.png.
    val fileOutputStream = FileOutputStream("$imagesFolderFile/image.png")
    // PNG is lossless, so the quality value 100 has no effect.
    image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
    fileOutputStream.close()
    val imageFile = File("$imagesFolderFile/image.png")
    val imageUri =
        FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            imageFile,
        )
    val intent =
        Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM, imageUri)
            type = "image/png"
        }
    context.startActivity(Intent.createChooser(intent, "Share Image"))
}
