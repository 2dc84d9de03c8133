package app.livedata

import androidx.lifecycle.MutableLiveData

/** Sets the value only when it differs from the current one, so observers see each change once. */
fun <T> MutableLiveData<T>.updateValue(value: T) {
    if (this.value != value) this.value = value
}
