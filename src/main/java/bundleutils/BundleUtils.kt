package bundleutils

import android.os.Bundle
import android.os.Parcelable

/**
 * Puts [value] in a bundle of its own under [key], and that bundle under [key]: the shape that
 * an intent extra bundle has, so that one reader serves both.
 */
fun Bundle.putBundledParcelable(key: String, value: Parcelable) {
    putBundle(key, Bundle().apply { putParcelable(key, value) })
}
