/*
 * Lists the box, activity and push services any provider exposes, letting callers depend on it
 * rather than a concrete implementation.
 */
package com.norvino.smartboxbeneficiary.services

import com.norvino.smartboxbeneficiary.services.activity.ActivitiesService
import com.norvino.smartboxbeneficiary.services.box.BoxesService
import com.norvino.smartboxbeneficiary.services.push.PushService

interface ServicesProvider {
    val boxesService: BoxesService
    val activitiesService: ActivitiesService
    val pushService: PushService
}
