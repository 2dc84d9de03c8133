/*
 * Stateless activity that hosts the configs screen, supplying only a view binding inflated with
 * its own layout inflater.
 */
package com.norvino.beneficiary.settings.configs

import android.view.LayoutInflater

import com.norvino.beneficiary.core.lifecycle.activity.StatelessActivity

import databinding.ActivityConfigsBinding

class ConfigsActivity : StatelessActivity<ActivityConfigsBinding>() {
    override fun createBinding() = ActivityConfigsBinding.inflate(LayoutInflater.from(this))
}
