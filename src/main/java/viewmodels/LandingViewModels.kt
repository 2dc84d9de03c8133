package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.norvino.beneficiary.vouchers.legacy.views.landing.models.LandingFragmentParameters
import com.norvino.smartboxbeneficiary.mainStore
import com.norvino.smartboxbeneficiary.models.box.FilterInformation
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.LanguageManager
import com.norvino.smartboxbeneficiary.system.utilities.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import java.util.Locale

/**
 * The landing screen of a box, shared by its pages: what they ask of it (search a place, pick a
 * date), for the screen to open.
 */
class LandingViewModel(application: Application) : AndroidViewModel(application) {

    enum class Request { SEARCH_LOCATION, PICK_DATE }

    val requests: LiveData<Request> = SingleLiveEvent()

    fun request(request: Request) {
        (requests as SingleLiveEvent).value = request
    }
}

/**
 * The landing of a stay box: the box of the program's store, the place and the date of its search.
 */
class LandingStayViewModel(
    application: Application,
    private val landingViewModel: LandingViewModel,
    parameters: LandingFragmentParameters
) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()
    private val storedBox = mainStore.state.boxes.boxes[parameters.boxId]

    val box: LiveData<Box?> = MutableLiveData(storedBox)

    val filterInformation: LiveData<FilterInformation?> = MutableLiveData(storedBox?.filter)

    val dateText: LiveData<String?> = MutableLiveData(storedBox?.date?.let {
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(LanguageManager.selectedLocale ?: Locale.getDefault()).format(it)
    })

    /** The place field and the search button ask for a place, the date field for a date. */
    fun bindEvents(locationClicks: Observable<Any>, dateTouches: Observable<Unit>, searchClicks: Observable<Any>) {
        Observable.merge(locationClicks, searchClicks)
            .subscribe { landingViewModel.request(LandingViewModel.Request.SEARCH_LOCATION) }.addTo(disposables)
        dateTouches.subscribe { landingViewModel.request(LandingViewModel.Request.PICK_DATE) }.addTo(disposables)
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
