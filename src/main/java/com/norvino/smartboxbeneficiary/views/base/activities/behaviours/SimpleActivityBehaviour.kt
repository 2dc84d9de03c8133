/*
 * Implements every ActivityBehaviour hook as a no-op, so a subclass overrides only the hooks it
 * needs. Each Boolean hook returns false here; NavigationViewBehaviour replaces the screen-event
 * result with true.
 */
package com.norvino.smartboxbeneficiary.views.base.activities.behaviours

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent

open class SimpleActivityBehaviour : ActivityBehaviour {
    override fun initialize(rootView: ViewGroup) {
    }

    override fun onDestroy() {
    }

    override fun onResume() {
    }

    /**
     * Returns false for every event, so a behaviour built directly on this class routes nothing.
     */
    override fun onNextScreenEvent(screenEvent: ScreenEvent): Boolean {
        return false
    }

    override fun onPreNextScreenEvent() {
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onCreate() {
    }

    override fun setContentView(rootView: ViewGroup) {
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
