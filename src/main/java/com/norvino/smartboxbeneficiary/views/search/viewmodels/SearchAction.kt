/*
 * Sealed root of search actions, so a when over them can list every subclass.
 */
package com.norvino.smartboxbeneficiary.views.search.viewmodels

sealed class SearchAction
