package com.yandex.messaging.navigation

import android.os.Parcelable

/** What a messenger screen is opened with, handed to it in its arguments. */
interface MessengerFragmentDependencies : Parcelable
