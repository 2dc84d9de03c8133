package hometabs

import androidx.fragment.app.Fragment
import com.norvino.beneficiary.vouchers.home.list.VouchersFragment
import com.norvino.beneficiary.vouchers.home.register.RegisterFragment
import com.norvino.smartboxbeneficiary.R

/**
 * The tabs of the home (BaseHomeTabActivity): the menu item that selects each and the screen it
 * shows.
 */
enum class HomeTab(val itemId: Int, val screen: Class<out Fragment>) {
    VOUCHERS(R.id.home_tab_vouchers, VouchersFragment::class.java),
    REGISTER(R.id.home_tab_register, RegisterFragment::class.java)
}
