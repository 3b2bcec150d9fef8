package com.yandex.passport.internal.ui.util

import androidx.lifecycle.MutableLiveData
import com.yandex.passport.internal.network.response.PhoneConfirmationResult.BindPhoneConfirmationResult

/** The backend's answer to sending the code to bind a phone again. */
class ResendSmsLiveData : MutableLiveData<BindPhoneConfirmationResult>()
