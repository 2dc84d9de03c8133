/*
 * Sealed root of the homepage actions, so a when over its subclasses can be exhaustive.
 */
package com.norvino.smartboxbeneficiary.views.homepage.viewmodels

sealed class HomepageAction
