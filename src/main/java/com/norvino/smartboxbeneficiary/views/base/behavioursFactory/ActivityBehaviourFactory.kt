/*
 * Contract that maps a list of view-model Behaviour objects to a list of ActivityBehaviour objects
 * built for an activity.
 */
package com.norvino.smartboxbeneficiary.views.base.behavioursFactory

import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour

interface ActivityBehaviourFactory {
    fun get(behaviours: List<Behaviour>): List<ActivityBehaviour>
}
