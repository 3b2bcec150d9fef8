package com.yandex.passport.api

import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Builds the intents that open the SDK's screens. */
interface PassportIntentFactory {
    fun createLoginIntent(context: Context, properties: PassportLoginProperties): Intent
    fun createLogoutIntent(context: Context, properties: PassportLogoutProperties): Intent

    /** A screen found by its action name, "com.yandex.passport.action.<screen>", with [input] as extras. */
    fun createScreenIntent(context: Context, screen: String, input: Bundle): Intent
}
