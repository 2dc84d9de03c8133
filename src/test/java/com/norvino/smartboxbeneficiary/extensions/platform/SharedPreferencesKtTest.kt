package com.norvino.smartboxbeneficiary.extensions.platform

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesKtTest {

    @Test
    fun `edit with commit writes before it returns`() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val preferences = context.getSharedPreferences("test", Context.MODE_PRIVATE)

        preferences.edit(commit = true) { putString("ENV", "local") }

        assertEquals("local", context.getSharedPreferences("test", Context.MODE_PRIVATE).getString("ENV", null))
    }
}
