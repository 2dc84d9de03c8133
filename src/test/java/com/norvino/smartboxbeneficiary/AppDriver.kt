package com.norvino.smartboxbeneficiary

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.norvino.smartboxbeneficiary.api.BeneficiaryApi
import com.norvino.smartboxbeneficiary.api.model.BeneficiaryAuthenticate
import com.norvino.smartboxbeneficiary.devtools.EndpointProvider
import com.norvino.smartboxbeneficiary.extensions.storeUserCredentials
import com.norvino.smartboxbeneficiary.models.authentication.AuthenticationInfo
import com.norvino.smartboxbeneficiary.models.authentication.FullUserInfo
import com.norvino.smartboxbeneficiary.models.authentication.UserInfo
import com.norvino.smartboxbeneficiary.state.actions.AuthenticationActions
import com.norvino.smartboxbeneficiary.state.actions.BoxesActions
import com.norvino.smartboxbeneficiary.state.actions.GlobalActions
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import java.io.File

/**
 * Starts the app as Android does, from the manifest's launcher, against the backend replacement
 * on this machine, and follows it from screen to screen. As a test rule, it starts the backend
 * before each test and stops the app after it.
 */
class AppDriver(private val show: (String) -> Unit = {}) : ExternalResource() {

    private val application = ApplicationProvider.getApplicationContext<NorvinoApplication>()
    private val server = BackendServer(PORT, File("stubs/data/backend.json"))
    val screens = mutableListOf<Activity>()
    private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()
    val current: Activity get() = screens.last()

    override fun before() {
        startBackend()
    }

    override fun after() = stop()

    /** Starts the backend replacement and selects it through the app's endpoint setting. */
    fun startBackend() = apply {
        server.start()
        EndpointProvider.setEnvironment(LOCAL_ENVIRONMENT)
    }

    /**
     * The process as ProcessLifecycleOwner reports it. On Android, androidx.startup's content
     * provider starts it; Robolectric installs no content provider, so the driver moves it as
     * Android would: to the foreground with the first screen, to the background when the screens
     * close (which also lets the next test's application come to the foreground).
     */
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /** Closes the screens, logs out and stops Koin, so that the next test starts afresh. */
    fun stop() {
        try {
            // The screen in front is paused first, so that it stops listening to the store
            screens.lastOrNull()?.let { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
            screens.asReversed().forEach { it.finish() }
            if (process.currentState.isAtLeast(Lifecycle.State.STARTED)) process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            idle(1)
        } finally {
            // Frees the port for the next test even when closing a screen fails
            server.stop()
        }
        mainStore.dispatch(AuthenticationActions.Logout)
        // As the app's logout does: the boxes (and their searches) of this test go with it
        mainStore.dispatch(BoxesActions.ClearCurrentActivity)
        mainStore.dispatch(BoxesActions.ClearAllBoxes)
        // A new process starts online (GlobalState's default): a test that went offline leaves it so
        mainStore.dispatch(GlobalActions.HasConnectivity(true))
        stopKoin()
    }

    /** Stores the credentials of an account of the backend replacement as the app's login does. */
    fun logIn(email: String = "demo@example.com", password: String = "Demo1234") = apply {
        val token = BeneficiaryApi(EndpointProvider.getEndpoint(application))
            .authenticateBeneficiary(BeneficiaryAuthenticate(email, password, "SBXFR", "fr"))
        FullUserInfo(UserInfo(), AuthenticationInfo(email, password, token)).storeUserCredentials()
    }

    fun <T : View> view(id: Int): T = current.findViewById<T>(id)!!

    fun click(id: Int) = apply {
        view<View>(id).performClick()
        idle(1)
    }

    fun type(id: Int, text: String) = apply {
        view<TextView>(id).text = text
        idle(1)
    }

    /** Launches the activity the manifest names as launcher. */
    fun launch() = apply {
        open(application.packageManager.getLaunchIntentForPackage(application.packageName)!!)
    }

    /** Lets the app run for up to [seconds], opening each screen it starts; true once [done] holds. */
    fun runUntil(seconds: Int, done: (Activity) -> Boolean): Boolean {
        repeat(seconds * 10) {
            idle(0)
            val next = shadowOf(current).nextStartedActivity ?: shadowOf(application).nextStartedActivity
            if (next != null) open(next)
            if (done(current)) return true
            Thread.sleep(100)
        }
        return false
    }

    /** The texts that show on the current screen, top to bottom. */
    fun texts(): List<String> = texts(current.window.decorView)

    /** The texts of the dialog in front, if one shows. */
    fun dialogTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }.orEmpty()

    /** Clicks the nearest view that listens for clicks around the view showing [text]. */
    fun clickText(text: String) = apply {
        var view: View = findText(current.window.decorView, text) ?: error("No \"$text\" in ${texts()}")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
        idle(1)
    }

    /** Installs a browser, as the device has: links open only when an app takes them. */
    fun installBrowser() {
        val browser = ComponentName("com.android.browser", "com.android.browser.Main")
        shadowOf(application.packageManager).addActivityIfNotPresent(browser)
        shadowOf(application.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
    }

    /** The shown view of [view]'s tree that shows [text]. */
    fun findText(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    fun open(intent: Intent) {
        val name = intent.component!!.className
        show("== ${name.substringAfterLast('.')}")
        // As on Android, the screen that the new one covers is paused (and so stops listening to the store)
        screens.lastOrNull()?.let { InstrumentationRegistry.getInstrumentation().callActivityOnPause(it) }
        val first = screens.isEmpty()
        val controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent).setup()
        controllers[controller.get()] = controller
        screens += controller.get()
        if (first) process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        idle(1)
        show(texts().joinToString("\n") { "   $it" })
    }

    /** Recreates the screen in front, as a configuration change such as a rotation does. */
    fun recreate() {
        val controller = controllers.getValue(current).recreate()
        controllers[controller.get()] = controller
        screens[screens.lastIndex] = controller.get()
        idle(1)
    }

    fun idle(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    companion object {
        /** The port of the local entry of R.array.base_url. */
        const val PORT = 8089
        const val LOCAL_ENVIRONMENT = 0
    }
}
