package com.yandex.payment.sdk.ui.view

/** Makes the views the SDK shows outside its layouts. */
class ViewCreator
