/*
 * Empty marker type shared by the view layer's action values.
 */
package com.norvino.smartboxbeneficiary.views.base

interface Action
