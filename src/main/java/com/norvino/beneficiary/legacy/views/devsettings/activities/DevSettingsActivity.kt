/*
 * Builds a developer screen whose widgets are two-way bound to DevSettingsViewModel. Views push
 * user input into the view model: endpoint picks, email and password edits, checkbox toggles and
 * save clicks. Observers push its LiveData back into the same views. onCreate must get the view
 * model before setupViews wires the widgets, and setupViews must run before observeViewModel
 * because the Firebase observer uses the key list adapter made in setupKeyList. Per-key values are
 * read from and written to the injected KeyValueStore through lambdas handed to that adapter, and
 * every onStop throws, so the process ends whenever the screen stops.
 */
package com.norvino.beneficiary.legacy.views.devsettings.activities

import android.content.Context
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.norvino.beneficiary.common_ui.utils.clicks
import com.norvino.smartboxbeneficiary.R
import livedata.asLiveData
import org.koin.android.ext.android.get
import storage.KeyValueStore
import textinput.textChanges
import toggles.CustomerDetailsViewModel
import viewmodels.DevSettingsViewModel

/**
 * TESTING ONLY activity for selecting the backend endpoint at runtime, editing the credentials and toggling
 * Firebase keys and attestation. Leaving the screen crashes the app on purpose to force a restart.
 */
class DevSettingsActivity : AppCompatActivity() {
    lateinit var viewModel: DevSettingsViewModel
    lateinit var firebaseToggleAdapter: CustomerDetailsViewModel

    /**
     * Resolved from Koin on first access, so the lookup happens only when the key list first reads
     * or writes a value.
     */
    private val keyValueStore: KeyValueStore by lazy {
        get()
    }

    private fun initSaveButtons() {
        val saveButton = findViewById<Button>(R.id.dev_settings_button_save).clicks()
        val saveFab = findViewById<FloatingActionButton>(R.id.dev_settings_floatingActionButton).clicks()
        // The button and the floating button both feed click streams into the same view model
        // call, so either one triggers a save.
        viewModel.bindSaveClicks(saveButton, saveFab)
    }

    private fun bindCredentials() {
        // The stored credentials fill both fields before their change streams are bound.
        val creds = viewModel.getCredentials()
        findViewById<EditText>(R.id.dev_settings_editText_email).setText(creds.email)
        findViewById<EditText>(R.id.dev_settings_editText_password).setText(creds.password)

        // Each text change is wrapped in IOText before it reaches the view model; the password
        // field follows the same path below.
        val emails = findViewById<EditText>(R.id.dev_settings_editText_email)
            .textChanges()
            .map { DevSettingsViewModel.IOText(it) }
        viewModel.bindEmail(emails)

        val passwords = findViewById<EditText>(R.id.dev_settings_editText_password)
            .textChanges()
            .map { DevSettingsViewModel.IOText(it) }
        viewModel.bindPassword(passwords)
    }

    private fun setupKeyList() {
        // Built from the key names, their states, and read and write lambdas over keyValueStore,
        // then installed as the RecyclerView adapter; it must exist before observeViewModel runs,
        // since the Firebase observer calls setVisibleKeys on it.
        firebaseToggleAdapter = CustomerDetailsViewModel(
            viewModel.getKeys(),
            viewModel.getKeyStates(),
            { key -> keyValueStore.read(key) },
            { key, value -> keyValueStore.write(key, value) },
        )
        findViewById<RecyclerView>(R.id.dev_settings_keys).run {
            layoutManager = LinearLayoutManager(this@DevSettingsActivity)
            adapter = firebaseToggleAdapter
        }

        findViewById<CheckBox>(R.id.dev_settings_cb_firebase).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setFirebaseEnabled(isChecked)
        }

        findViewById<CheckBox>(R.id.dev_settings_cb_attestation).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAttestationEnabled(isChecked)
        }
    }

    private fun setupViews() {
        setupEndpointSpinner()
        bindCredentials()
        setupKeyList()
        initSaveButtons()
    }

    private fun observeViewModel() {
        viewModel.selectedEndpoint.observe(this) {
            // The observed value is an index into the getEndpoints list; setting it may fire
            // onItemSelected, which passes the same index back to selectEndpoint.
            findViewById<Spinner>(R.id.dev_endpoint_spinner).setSelection(it)
        }
        viewModel.emailState.asLiveData().observe(this) {
            // Only states flagged shouldApply overwrite the field, so other emissions leave the
            // typed text alone; the field's existing text is cleared and refilled in place instead
            // of being given a new text object.
            if (!it.shouldApply) return@observe

            findViewById<EditText>(R.id.dev_settings_editText_email).run {
                text.clear()
                text.insert(0, it.text)
            }
        }
        viewModel.passwordState.asLiveData().observe(this) {
            if (!it.shouldApply) return@observe

            findViewById<EditText>(R.id.dev_settings_editText_password).run {
                text.clear()
                text.insert(0, it.text)
            }
        }
        // finish leads to onStop, which then throws.
        viewModel.closeRequested.observe(this) { shouldClose ->
            if (!shouldClose) return@observe
            finish()
        }
        // A null message shows no toast.
        viewModel.toastMessage.observe(this) { message ->
            message?.let { showToast(this, it) }
        }
        viewModel.firebaseEnabled.observe(this) { enabled ->
            findViewById<CheckBox>(R.id.dev_settings_cb_firebase).isChecked = enabled
            // Disabling keeps the list on screen but fades it to alpha 0.2, which is 20% opacity;
            // enabling brings it back to full opacity at alpha 1.
            firebaseToggleAdapter.setVisibleKeys(enabled)
            if (enabled) {
                findViewById<RecyclerView>(R.id.dev_settings_keys).animate().alpha(1f).start()
            } else {
                findViewById<RecyclerView>(R.id.dev_settings_keys).animate().alpha(0.2f).start()
            }
        }
        viewModel.attestationEnabled.observe(this) { enabled ->
            findViewById<CheckBox>(R.id.dev_settings_cb_attestation).isChecked = enabled
        }
    }

    private fun setupEndpointSpinner() {
        findViewById<Spinner>(R.id.dev_endpoint_spinner).apply {
            adapter = ArrayAdapter(
                this@DevSettingsActivity,
                android.R.layout.simple_spinner_dropdown_item,
                viewModel.getEndpoints(),
            )

            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    viewModel.selectEndpoint(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Does nothing
                }
            }
        }
    }

    private fun showToast(context: Context, text: CharSequence) = Toast.makeText(context, text, Toast.LENGTH_SHORT).also {
        it.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dev_settings)

        viewModel = ViewModelProviders.of(this).get(DevSettingsViewModel::class.java)
        setupViews()
        observeViewModel()
    }

    override fun onStop() {
        super.onStop()
        // Thrown after super.onStop on every stop, including when the app goes to the background
        // and after the finish triggered by closeRequested.
        throw Exception("App Crash, forcing app restart...")
    }
}
