/*
 * Declares the callbacks that an activity-side behaviour implements: lifecycle steps, content
 * setup, options menu, back press and screen-event routing. SimpleActivityBehaviour gives no-op
 * defaults, and the navigation behaviours override onNextScreenEvent, plus initialize in
 * NavigationViewBehaviour.
 */
package com.norvino.smartboxbeneficiary.views.base.activities.behaviours

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent

interface ActivityBehaviour {
    fun initialize(rootView: ViewGroup)
    fun onDestroy()
    fun onResume()
    fun onNextScreenEvent(screenEvent: ScreenEvent):Boolean
    fun onPreNextScreenEvent()
    fun onPostCreate(savedInstanceState: Bundle?)
    fun onConfigurationChanged(newConfig: Configuration?)
    fun setContentView(rootView: ViewGroup)
    fun onCreateOptionsMenu(menu: Menu?): Boolean
    fun onOptionsItemSelected(item: MenuItem): Boolean
    fun onBackPressed(): Boolean
    fun onCreate()
}
