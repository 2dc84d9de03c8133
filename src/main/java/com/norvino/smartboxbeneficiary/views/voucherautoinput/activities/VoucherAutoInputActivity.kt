/*
 * Camera screen that reads barcodes and hands each one to its view model. onCreate builds the
 * layout and binds the toolbar, help and manual-entry clicks to the model. onResume either asks
 * for the camera permission or tries to start the camera, and the surface callback marks the
 * preview surface ready. startCamera proceeds only when both hold, so whichever comes last starts
 * the preview. The camera source and detector are built on first start, stopped on pause or
 * surface loss, and released on destroy.
 */
package com.norvino.smartboxbeneficiary.views.voucherautoinput.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.SurfaceHolder
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.jakewharton.rxbinding2.support.v7.widget.RxToolbar
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.extensions.platform.replacePlaceholders
import com.norvino.smartboxbeneficiary.extensions.rx.throttleUnit
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.setupToolbarButton
import com.norvino.smartboxbeneficiary.state.states.Box
import com.norvino.smartboxbeneficiary.system.utilities.Log
import com.norvino.smartboxbeneficiary.views.base.activities.BaseNorvinoBehaviourActivity
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ActivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.behavioursFactory.ConnectivityBehaviourFactory
import com.norvino.smartboxbeneficiary.views.base.routing.ScreenEvent
import com.norvino.smartboxbeneficiary.views.voucherautoinput.viewmodels.VoucherAutoInputViewModel
import kotlinx.android.synthetic.main.activity_voucher_auto_input.*

/**
 * Scans the voucher's barcode with the camera. Every detected code goes to the view model, which
 * registers or authenticates the box and leads to the next screen.
 */
class VoucherAutoInputActivity : BaseNorvinoBehaviourActivity<VoucherAutoInputViewModel>() {

    companion object {
        private const val TAG = "VoucherAutoInputActivity"
        /**
         * Request code that onRequestPermissionsResult checks to recognise this screen's camera
         * request.
         */
        private const val CAMERA_PERMISSION_REQUEST = 3
    }

    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    // Set and cleared only by surfaceCallback; startCamera needs it because the preview is started
    // on this surface.
    private var surfaceReady = false
    // Once set, onResume stops asking again, so returning to the screen after a refusal does not
    // reopen the prompt.
    private var cameraPermissionDenied = false

    // The layout is set before initObservables, which reads the synthetic views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
        initObservables()
    }

    // region Layout
    private fun initLayout() {
        setContentView(R.layout.activity_voucher_auto_input)
        setSupportActionBar(voucher_auto_input_toolbar)
        supportActionBar?.setupToolbarButton(R.drawable.ic_i_chevron_left_primary_color)
        // Empty so the toolbar shows no title text.
        title = ""
        voucher_auto_input_manual_button.text = getString(R.string.register_box_manual_hint).replacePlaceholders()
        voucher_auto_input_camera.holder.addCallback(surfaceCallback)
    }
    // endregion

    private fun initObservables() {
        model.bindClicks(
            RxToolbar.navigationClicks(voucher_auto_input_toolbar).throttleUnit(),
            voucher_auto_input_help.clicksThrottle(),
            voucher_auto_input_manual_button.clicksThrottle()
        )

        // Both are observed once: the view model does its work inside these mapped LiveData.
        model.statusChanged.observe(this, Observer<Box?> { })
        model.barcodeDetected.observe(this, Observer<String?> { })
    }

    // region Camera
    override fun onResume() {
        super.onResume()
        // Runs clearTempBox on every return to the screen, before the camera is started.
        model.clearTempBox()
        if (hasCameraPermission()) {
            startCamera()
        } else if (!cameraPermissionDenied) {
            // The answer arrives later in onRequestPermissionsResult, which starts the camera on a
            // grant.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    override fun onPause() {
        // Only stops the preview; the source is kept so the next resume can start it again without
        // rebuilding it.
        cameraSource?.stop()
        super.onPause()
    }

    // Releases the camera source and the detector and drops both references.
    override fun onDestroy() {
        cameraSource?.release()
        cameraSource = null
        barcodeDetector?.release()
        barcodeDetector = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != CAMERA_PERMISSION_REQUEST) return
        // An empty grantResults, as when the request is interrupted, counts as a refusal.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            // Without the camera the voucher can only be typed.
            cameraPermissionDenied = true
            model.requestPermissionDenied()
        }
    }

    private fun hasCameraPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    // Builds a detector for every barcode format and attaches the processor that forwards
    // detections. Both the detector and the source are stored so onPause and onDestroy can stop
    // and release them.
    private fun createCameraSource(): CameraSource {
        val detector = BarcodeDetector.Builder(applicationContext)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()
        detector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                // Called on the detector's thread; processBarcode posts the value.
                val barcodes = detections.detectedItems
                // When several codes are seen at once, only the first is forwarded; empty batches
                // are ignored.
                if (barcodes.size() > 0) {
                    model.processBarcode(barcodes.valueAt(0))
                }
            }
        })
        barcodeDetector = detector
        return CameraSource.Builder(applicationContext, detector)
            .setAutoFocusEnabled(true)
            .build()
            .also { cameraSource = it }
    }

    /**
     * Starts the preview once both the permission and the surface are there.
     */
    private fun startCamera() {
        // Reached from onResume, the permission result and surfaceCreated, and returns early until
        // the surface and the permission are both present.
        if (!surfaceReady || !hasCameraPermission()) return
        // start throws when the camera cannot be opened; the failure is only logged and the screen
        // stays without a preview.
        try {
            (cameraSource ?: createCameraSource()).start(voucher_auto_input_camera.holder)
        } catch (e: Exception) {
            Log.e(TAG, "Camera could not be started", e)
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceReady = true
            startCamera()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        // Stops the camera as its surface goes away; surfaceCreated sets the flag again and
        // restarts it.
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceReady = false
            cameraSource?.stop()
        }
    }
    // endregion

    // region Utils
    override fun yesButtonListener() {
        // Forwards the yes-button click to the model.
        model.yesButtonClicked()
    }

    override fun onBackPressed() {
        // Back is handled by the model, which leaves the screen through GoBackOneScreen.
        model.backPressed()
    }

    // Only GoBackOneScreen is handled here and returns true; every other event returns false.
    override fun getBehaviourFactory(): ActivityBehaviourFactory = ConnectivityBehaviourFactory(this) { event ->
        when (event) {
            is ScreenEvent.GoBackOneScreen -> {
                // The superclass call leaves the screen; this class's onBackPressed would only
                // send the event back to the model.
                super.onBackPressed()
                true
            }
            else -> false
        }
    }

    // ViewModelProviders returns the same model for this activity across configuration changes.
    override fun createViewModel(): VoucherAutoInputViewModel =
        ViewModelProviders.of(this).get(VoucherAutoInputViewModel::class.java)
    // endregion
}
