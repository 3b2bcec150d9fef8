package ru.elranor.viewmodel

import a8.l_2
import fp.a_2

abstract class ViewScreenViewModel : BaseViewModel() {
    /**
     * Runs on the owner's ON_DESTROY event, not on onCleared.
     */
    override fun onDestroyed() {
        a_2.e(l_2.v(this).f3(), null)
    }
}
