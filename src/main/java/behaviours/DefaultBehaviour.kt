package behaviours

import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.SimpleActivityBehaviour

/**
 * The default behaviour of a screen: nothing beyond the navigation of its behaviour factory (no
 * offline bar, no drawer).
 */
class DefaultBehaviour : SimpleActivityBehaviour()
