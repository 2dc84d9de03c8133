package com.norvino.beneficiary.booking

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norvino.smartboxbeneficiary.R

/**
 * Hosts the booking screens of the selected voucher (its activities' list and map, their
 * filters, the user details form and the booking's web pages) in one navigation graph, which
 * starts on the list.
 */
class BookingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.booking_nav_host)
    }
}
