/*
 * Implements ServicesProvider by returning the box and push service objects directly and building
 * the activities service from the Application.
 */
package com.norvino.smartboxbeneficiary.services

import android.app.Application

import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import com.norvino.smartboxbeneficiary.services.activity.ActivitiesServiceImpl
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.services.box.BoxesServiceImpl
import com.norvino.smartboxbeneficiary.services.push.PushService
import com.norvino.smartboxbeneficiary.services.push.PushServiceImpl

class NetworkServicesProvider(val application: Application) : ServicesProvider {
    override val boxesService: BoxesService
        get() = BoxesServiceImpl

    /**
     * Being a getter, every read constructs a new ActivitiesServiceImpl, whereas the other two
     * properties return the same object each time.
     */
    override val activitiesService: ActivitiesService
        get() = ActivitiesServiceImpl(application)

    override val pushService: PushService
        get() = PushServiceImpl
}
