/*
 * Lets a developer pick an endpoint environment, edit login credentials and switch a list of
 * Firebase keys on or off, then save or close. onCreate gets the view model, wires each widget to
 * it in initLayout and only then subscribes in initObservers, because the toggles observer uses
 * firebaseToggleAdapter, which initKeys creates. Input travels to the view model as streams
 * (spinner positions, text changes, throttled clicks). State comes back through LiveData that
 * updates the widgets, shows toasts, or finishes this screen and starts the splash screen.
 */
package com.norvino.smartboxbeneficiary.views.devsettings.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.smartboxbeneficiary.R
import com.norvino.smartboxbeneficiary.NorvinoApplication
import com.norvino.smartboxbeneficiary.devtools.CredentialsProvider
import com.norvino.smartboxbeneficiary.extensions.distinctUntilChanged
import com.norvino.smartboxbeneficiary.extensions.views.clicksThrottle
import com.norvino.smartboxbeneficiary.extensions.views.textChanges
import com.norvino.smartboxbeneficiary.views.devsettings.adapters.FirebaseToggleAdapter
import com.norvino.smartboxbeneficiary.views.devsettings.viewmodels.DevSettingsViewModel
import com.norvino.smartboxbeneficiary.views.splashscreen.activities.SplashscreenActivity

class DevSettingsActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any other method reads it.
     */
    lateinit var viewModel: DevSettingsViewModel
    lateinit var firebaseToggleAdapter: FirebaseToggleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_settings)

        viewModel = ViewModelProviders.of(this).get(DevSettingsViewModel::class.java)
        initLayout()
        initObservers()
    }

    private fun initLayout() {
        initSpinner()
        initCredentials()
        initKeys()
        initClicks()
    }

    private fun initClicks() {
        // The throttled click streams are only passed on; what save and close do is decided by the
        // view model's bindClicks.
        val save = findViewById<Button>(R.id.dev_settings_button_save).clicksThrottle()
        val close = findViewById<FloatingActionButton>(R.id.dev_settings_floatingActionButton).clicksThrottle()

        viewModel.bindClicks(save, close)
    }

    private fun initKeys() {
        // The adapter receives the view model's keys and states directly, so the list shows
        // whatever those objects hold.
        firebaseToggleAdapter = FirebaseToggleAdapter(viewModel.keys, viewModel.states)

        findViewById<RecyclerView>(R.id.dev_settings_keys).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.dev_settings_keys).adapter = firebaseToggleAdapter

        // Checkbox changes go to the view model, and its toggles-enabled LiveData then sets the
        // checkbox and the adapter back.
        findViewById<CheckBox>(R.id.dev_settings_cb_firebase).setOnCheckedChangeListener { _, isChecked ->
            viewModel.enableToggles(isChecked)
        }
    }

    private fun initObservers() {
        viewModel.getSelectedEnvironment().observe(this, Observer {
            findViewById<Spinner>(R.id.dev_endpoint_spinner).setSelection(it)
        })

        // The field is rewritten only when refresh is set; clearing before inserting at 0 replaces
        // the whole text instead of prepending to it.
        viewModel.getLogin().distinctUntilChanged().observe(this, Observer {
            if (it.refresh) {
                findViewById<EditText>(R.id.dev_settings_editText_email).text.clear()
                findViewById<EditText>(R.id.dev_settings_editText_email).text.insert(0, it.text)
            }
        })

        viewModel.getPassword().distinctUntilChanged().observe(this, Observer {
            if (it.refresh) {
                findViewById<EditText>(R.id.dev_settings_editText_password).text.clear()
                findViewById<EditText>(R.id.dev_settings_editText_password).text.insert(0, it.text)
            }
        })

        // Only a true value acts; finishing before starting the splash screen takes this screen
        // off the back stack.
        viewModel.getFinish().observe(this, Observer {
            if (it) {
                finish()
                startActivity(Intent(this, SplashscreenActivity::class.java))
            }
        })

        viewModel.getMessage().observe(this, Observer {
            // Null messages are skipped, so no empty toast is shown.
            if (it != null) {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })

        viewModel.getAreTogglesEnabled().observe(this, Observer {
            findViewById<CheckBox>(R.id.dev_settings_cb_firebase).isChecked = it
            firebaseToggleAdapter.setIsEnabled(it)

            // Disabled toggles stay visible but are dimmed to 20% opacity; enabling restores full
            // opacity.
            if (it) {
                findViewById<RecyclerView>(R.id.dev_settings_keys).animate().alpha(1f).start()
            } else {
                findViewById<RecyclerView>(R.id.dev_settings_keys).animate().alpha(0.2f).start()
            }
        })
    }

    private fun initCredentials() {
        // Both fields are prefilled from the stored credentials before their text-change streams
        // are bound.
        val credentials = CredentialsProvider.getCredentials(NorvinoApplication.instance)

        findViewById<EditText>(R.id.dev_settings_editText_email).text.insert(0, credentials.email)
        findViewById<EditText>(R.id.dev_settings_editText_password).text.insert(0, credentials.password)

        // Each edit is wrapped in IOText and streamed to the view model, one stream per field.
        viewModel.updateLogin(findViewById<EditText>(R.id.dev_settings_editText_email).textChanges()
                .map { DevSettingsViewModel.IOText(it) })
        viewModel.updatePassword(findViewById<EditText>(R.id.dev_settings_editText_password).textChanges()
                .map { DevSettingsViewModel.IOText(it) })
    }

    private fun initSpinner() {
        val spinner = findViewById<Spinner>(R.id.dev_endpoint_spinner)
        // Spinner rows come from viewModel.environments, so the position passed to
        // selectEnvironment and the one used in setSelection both index that list.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, viewModel.environments)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // An empty selection leaves the chosen environment unchanged.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.selectEnvironment(position)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        throw Exception("App Crash, forcing app restart...")
    }
}
