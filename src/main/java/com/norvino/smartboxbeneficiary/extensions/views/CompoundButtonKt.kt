/*
 * Exposes a compound button's checked-state toggles as Rx booleans, dropping the current state
 * RxBinding emits on subscribe.
 */
package com.norvino.smartboxbeneficiary.extensions.views

import android.widget.CompoundButton
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import io.reactivex.Observable

fun CompoundButton.checkedChanges(): Observable<Boolean> = RxCompoundButton.checkedChanges(this).skipInitialValue()
