/*
 * Gives each ActivityCallbacks hook except onNextScreenEvent an empty body, returning false from
 * the menu hooks, so subclasses such as ConnectivityViewBehaviour override only what they use.
 */
package app.connectivity

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

abstract class DefaultActivityCallbacks : ActivityCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {}

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun onConfigurationChanged(configuration: Configuration?) {}

    override fun onDestroy() {}
}
