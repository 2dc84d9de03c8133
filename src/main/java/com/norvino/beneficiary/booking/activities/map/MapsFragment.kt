/*
 * Puts a Google MapView inside Compose and drives it by hand. The fragment creates the view,
 * forwards its own view lifecycle to it, and hands the ready map to the view model, which places
 * the markers. The ready map is also stored in Compose state. Together with the refine-search
 * loading flag, it keys an effect that nudges the camera once loading ends. A filters button sits
 * above the map, and the refine-search panel is drawn over the map while its state is not null.
 */
package com.norvino.beneficiary.booking.activities.map

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.fragment.findNavController
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.norvino.beneficiary.core.lifecycle.fragment.ComposeFragment
import com.norvino.beneficiary.domain.booking.activity.model.ActivityType
import com.norvino.smartboxbeneficiary.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import refinesearch.RefineSearch

/**
 * The map of the open voucher's activities: a marker at each place where they take place (one
 * for several close together), the refine-search panel, and the way to the filters.
 */
class MapsFragment : ComposeFragment<ActivitiesMapViewModel>() {

    override val viewModel: ActivitiesMapViewModel by viewModel()

    @Composable
    override fun FragmentContent() {
        val refineSearch by viewModel.refineSearchStateFlow.collectAsStateWithLifecycle()
        // Null until getMapAsync answers; setting it restarts the effect below, since it is one of
        // the effect's keys.
        var map by remember { mutableStateOf<GoogleMap?>(null) }

        // The markers are placed each time the camera settles: once the activities are loaded, it
        // settles again where it is, so that they show
        LaunchedEffect(map, refineSearch?.isLoading) {
            val googleMap = map ?: return@LaunchedEffect
            // A null state, or one still loading, leaves the camera alone; because the effect
            // restarts on each change of the flag, every load that ends moves it again.
            if (refineSearch?.isLoading == false) googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(googleMap.cameraPosition))
        }

        Column(modifier = Modifier.fillMaxSize()) {
            TextButton(onClick = { findNavController().navigate(MapsFragmentDirections.openFilterBooking(ActivityType.Map)) }) {
                Text(stringResource(R.string.filters_title))
            }
            Box(modifier = Modifier.fillMaxSize()) {
                // The factory runs once when the view enters composition, so the observer and the
                // map request below are set up once per view.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        MapView(context).apply {
                            // A MapView must get onCreate before its other lifecycle calls;
                            // passing null means no saved map state is restored.
                            onCreate(null)
                            // A new observer is brought up to the view lifecycle's current state,
                            // so a map created while the view is already resumed still gets
                            // onStart and onResume; ON_CREATE falls to the else branch because
                            // onCreate was called above.
                            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                                    when (event) {
                                        Lifecycle.Event.ON_START -> this@apply.onStart()
                                        Lifecycle.Event.ON_RESUME -> this@apply.onResume()
                                        Lifecycle.Event.ON_PAUSE -> this@apply.onPause()
                                        Lifecycle.Event.ON_STOP -> this@apply.onStop()
                                        Lifecycle.Event.ON_DESTROY -> {
                                            this@apply.onDestroy()
                                            // Once destroyed, the observer removes itself from the
                                            // lifecycle it was added to.
                                            source.lifecycle.removeObserver(this)
                                        }
                                        else -> Unit
                                    }
                                }
                            })
                            // The view model binds the map first, so its markers are set up before
                            // the stored map triggers the camera move.
                            getMapAsync { googleMap ->
                                viewModel.bindMap(googleMap, context)
                                map = googleMap
                            }
                        }
                    },
                )
                // As the Box's last child, the panel is drawn on top of the map.
                refineSearch?.let { RefineSearch(it) }
            }
        }
    }
}
