package com.yandex.passport.internal.ui.util

import androidx.lifecycle.MutableLiveData

/** The track a screen may go on with by registering (or asking for an SMS code again), for its screen to act on. */
class ResendSmsCallback<T> : MutableLiveData<T>()
