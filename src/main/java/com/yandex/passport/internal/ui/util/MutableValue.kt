package com.yandex.passport.internal.ui.util

import androidx.lifecycle.MutableLiveData

/** A value a screen observes, which has one from the start. */
class MutableValue<T> private constructor(initial: T) : MutableLiveData<T>(initial) {
    /** Sets the value; callable from any thread. */
    fun set(value: T) = postValue(value)

    companion object {
        fun <T> create(initial: T) = MutableValue(initial)
    }
}
