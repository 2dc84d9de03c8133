/*
 * Dagger component built from ApplicationModule as a singleton graph; it injects fields into
 * SplashscreenActivity and exposes the single InjectedData instance the module scopes.
 */
package com.norvino.smartboxbeneficiary.di.component

import com.norvino.smartboxbeneficiary.di.InjectedData
import com.norvino.smartboxbeneficiary.di.module.ApplicationModule
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {

    fun inject(splashActivity: SplashscreenActivity)

    fun dataManager(): InjectedData

}
