/*
 * Declares one callback that hands a Fragment to its implementer.
 */
package app.dialog

import androidx.fragment.app.Fragment

interface FragmentConsumer {
    fun attachFragment(fragment: Fragment)
}
