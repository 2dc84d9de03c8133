/*
 * Declares activity lifecycle, options-menu and screen-event hooks that helper objects implement
 * so an activity can forward those calls to them.
 */
package app.connectivity

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import navigation.LiveState

interface ActivityCallbacks {
    fun onDestroy()

    fun onOptionsItemSelected(item: MenuItem): Boolean

    /**
     * A true result means the implementation took over the screen event.
     */
    fun onNextScreenEvent(screenEvent: LiveState): Boolean

    fun onCreate(savedInstanceState: Bundle?)

    fun onCreateOptionsMenu(menu: Menu): Boolean

    fun onPause()

    fun onResume()

    fun onConfigurationChanged(configuration: Configuration?)
}
