/*
 * Marker homepage action with no data; every use is the same singleton.
 */
package com.norvino.smartboxbeneficiary.views.homepage.viewmodels

object GoToBoxLearnMoreAction: HomepageAction()
