package com.norvino.smartboxbeneficiary.views.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.cardview.widget.CardView
import com.norvino.smartboxbeneficiary.state.states.Experience
import com.norvino.smartboxbeneficiary.views.base.fragments.behaviours.BaseNorvinoBehaviourFragment
import com.norvino.smartboxbeneficiary.views.base.viewmodels.BaseNorvinoBehaviourViewModel

/**
 * One card of a card pager. The layout and the experiences come from the arguments written by the
 * subclass's newInstance ("LAYOUT_ID", "EXPERIENCE_ID", "EXPERIENCES_LIST"); the layout's root must
 * be the card.
 */
abstract class BaseCardFragment<T : BaseNorvinoBehaviourViewModel> : BaseNorvinoBehaviourFragment<T>() {

    /**
     * The card of the current view, or null while there is no view.
     */
    val cardView: CardView?
        get() = view as? CardView

    val experienceId: String?
        get() = arguments?.getString("EXPERIENCE_ID")

    val experiencesList: ArrayList<Experience>?
        get() = arguments?.getParcelableArrayList("EXPERIENCES_LIST")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = arguments?.getInt("LAYOUT_ID") ?: 0
        return if (layoutId != 0) inflater.inflate(layoutId, container, false) else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bind(view)
    }

    /**
     * Fills the card's views.
     */
    @MainThread
    abstract fun bind(view: View?)
}
