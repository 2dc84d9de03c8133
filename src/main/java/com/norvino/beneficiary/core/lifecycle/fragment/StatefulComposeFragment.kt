package com.norvino.beneficiary.core.lifecycle.fragment

import androidx.lifecycle.ViewModel

/**
 * A [ComposeFragment] whose view model keeps the screen's state (a form's values) across the
 * fragment's views, as a view model outlives them.
 */
abstract class StatefulComposeFragment<VM : ViewModel> : ComposeFragment<VM>()
