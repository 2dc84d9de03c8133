/*
 * An action that carries the filter information for a new search.
 */
package com.norvino.smartboxbeneficiary.views.search.viewmodels

import com.norvino.smartboxbeneficiary.models.box.FilterInformation

data class NewSearchEvent (val filter: FilterInformation) : SearchAction()
