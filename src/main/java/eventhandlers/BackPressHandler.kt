package eventhandlers

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.norvino.smartboxbeneficiary.state.states.NorvinoState
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.ActivityBehaviour
import com.norvino.smartboxbeneficiary.views.base.activities.behaviours.NavigationViewBehaviour
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.Behaviour
import com.norvino.smartboxbeneficiary.views.base.viewmodels.behaviours.NavigationBehaviour
import events.UiEvent

/**
 * The behaviour factory of a screen that also handles the UiEvents of its view model.
 */
interface BackPressHandler : ActivityBehaviourFactory

/**
 * The view model's side of the UiEvents (back, close, a dialog to open): each is delivered once to
 * the screen that shows.
 */
class UiEventHolder : Behaviour {

    private val events = SingleLiveEvent<UiEvent>()

    override fun updateState(oldState: NorvinoState?, newState: NorvinoState) {}

    fun send(event: UiEvent) {
        events.postValue(event)
    }

    fun events(): LiveData<UiEvent> = events
}

/**
 * Navigates as the program's screens do, and hands each UiEvent of the view model to [handler];
 * a Back that the handler leaves goes back.
 */
class DefaultBackPressHandler(
    private val activity: FragmentActivity,
    private val handler: ((UiEvent) -> Boolean)? = null
) : BackPressHandler {

    override fun get(behaviours: List<Behaviour>): List<ActivityBehaviour> {
        val navigation = behaviours.filterIsInstance<NavigationBehaviour>().firstOrNull()
            ?: throw RuntimeException("Missing Navigation")
        val events = behaviours.filterIsInstance<UiEventHolder>().firstOrNull()
        return listOf(object : NavigationViewBehaviour(activity, navigation) {
            override fun onCreate() {
                events?.events()?.observe(activity) { event ->
                    if (handler?.invoke(event) != true && event == UiEvent.Back) activity.onBackPressed()
                }
            }
        })
    }
}
