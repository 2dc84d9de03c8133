package com.norvino.beneficiary.booking.register

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.ui.binding.VoucherRegisterBinding

/**
 * Hosts the register screens of the new version (the voucher number, its confirmation code, the
 * help) through the navigation graph register_graph, which starts on the typed voucher number.
 */
class VoucherRegisterActivity : AppCompatActivity() {

    private lateinit var binding: VoucherRegisterBinding

    val navController: NavController
        get() = binding.fragmentContainer.getFragment<NavHostFragment>().navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VoucherRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
