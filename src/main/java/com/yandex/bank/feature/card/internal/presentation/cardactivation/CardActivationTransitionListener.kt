package com.yandex.bank.feature.card.internal.presentation.cardactivation

import android.view.View
import androidx.transition.Transition
import ru.yandex.mobile.gasstations.R

/** Once the switch between the number and the CVV is animated, the input takes the focus back. */
internal class CardActivationTransitionListener(private val fragment: CardActivationFragment) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) = Unit

    override fun onTransitionEnd(transition: Transition) {
        fragment.view?.findViewById<View>(R.id.activeInput)?.requestFocus()
    }

    override fun onTransitionCancel(transition: Transition) = Unit

    override fun onTransitionPause(transition: Transition) = Unit

    override fun onTransitionResume(transition: Transition) = Unit
}
