/*
 * Base holder that keeps the subject through which row holders emit their click actions.
 */
package com.norvino.smartboxbeneficiary.views.base.newViewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import io.reactivex.subjects.PublishSubject

open class BaseViewHolder(itemView: View, protected val subject: PublishSubject<in ClickAction>)
    : RecyclerView.ViewHolder(itemView)
