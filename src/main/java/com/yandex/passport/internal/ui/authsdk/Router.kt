package com.yandex.passport.internal.ui.authsdk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** What the consent screen hands [AuthSdkActivity]: the result for the calling app, and a wish to pick another account. */
internal class Router : ViewModel() {
    val resultEvent = MutableLiveData<AuthSdkResultContainer>()
    val accountChooserEvent = MutableLiveData<Boolean>()
}
