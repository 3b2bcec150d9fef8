package com.yandex.messaging.data

import android.content.SharedPreferences

/** The messenger SDK's own preferences ("messenger"). */
class SdkPreferenceStore(val preferences: SharedPreferences)
