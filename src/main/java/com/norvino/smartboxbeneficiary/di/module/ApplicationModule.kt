/*
 * Dagger module that returns the Application it was built with and supplies InjectedData.
 */
package com.norvino.smartboxbeneficiary.di.module

import android.app.Application
import com.norvino.smartboxbeneficiary.di.InjectedData
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ApplicationModule(val mApplication: Application) {

    @Provides
    fun provideApplication(): Application = mApplication

    /**
     * Scoped, so each component creates one shared instance.
     */
    @Provides
    @Singleton
    fun provideInjectedData() = InjectedData()

}
