package com.norvino.beneficiary.common_ui.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norvino.smartboxbeneficiary.R
import hometabs.HomeTab

/**
 * The home of the new version: the screen of the selected tab over a bar of the HomeTabs. It
 * opens on the tab its intent names under TAB, else on the vouchers.
 */
open class BaseHomeTabActivity : AppCompatActivity() {

    private val tabs: BottomNavigationView
        get() = findViewById(R.id.home_tabs)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_tabs)
        tabs.inflateMenu(R.menu.home_tabs)
        // Selecting the tab that shows already shows it afresh
        tabs.setOnItemSelectedListener { item ->
            showTab(HomeTab.values().first { it.itemId == item.itemId })
            true
        }
        if (savedInstanceState == null) selectTab(intent.tab)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        selectTab(intent.tab)
    }

    fun selectTab(tab: HomeTab) {
        tabs.selectedItemId = tab.itemId
    }

    private val Intent.tab: HomeTab
        get() = getSerializableExtra(TAB) as? HomeTab ?: HomeTab.VOUCHERS

    private fun showTab(tab: HomeTab) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.home_tab_container, tab.screen, null)
            .commit()
    }

    companion object {
        const val TAB = "BaseHomeTabActivity.TAB"
    }
}
