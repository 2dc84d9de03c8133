package formdata

import app.checkout2.FormData

/** An empty guest form, to be filled in. */
object FormDataFactory {
    fun create(): FormData = FormData()
}
