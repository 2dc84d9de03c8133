package com.norvino.smartboxbeneficiary

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: runs the app under Robolectric and prints what each screen shows.
 * mvn test -Dtest=StartApp -Dseconds=30
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val driver = AppDriver { println(it) }.startBackend()
        try {
            driver.launch()
            var shown = driver.texts()
            driver.runUntil(System.getProperty("seconds", "30").toInt()) {
                val texts = driver.texts()
                if (texts != shown) println(texts.joinToString("\n") { "   $it" })
                shown = texts
                false
            }
        } finally {
            driver.stop()
        }
    }
}
