/*
 * Builds the intents the UI API launches: sign-in and logout name their activities and pass
 * properties as extras, while any other screen is reached by an action string limited to the
 * calling app's package.
 */
package com.yandex.passport.internal.impl

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yandex.passport.api.PassportLoginProperties
import com.yandex.passport.api.PassportLogoutProperties
import com.yandex.passport.api.limited.KPassportIntentFactory
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.logout.bottomsheet.LogoutBottomsheetActivity
import com.yandex.passport.internal.ui.bouncer.BouncerActivity

class IntentFactory(private val context: Context) : KPassportIntentFactory {

    override fun createLoginIntent(context: Context, properties: PassportLoginProperties): Intent =
        Intent(context, BouncerActivity::class.java).putExtras(LoginProperties.from(properties).toBundle())

    /**
     * The logout activity has to read the properties back under this same key.
     */
    override fun createLogoutIntent(context: Context, properties: PassportLogoutProperties): Intent =
        Intent(context, LogoutBottomsheetActivity::class.java)
            .putExtra("passport-logout-properties", LogoutProperties.fromProperties(properties))

    /**
     * For the screen "USER_MENU" the action is com.yandex.passport.action.USER_MENU, and
     * setPackage stops it from resolving in other apps.
     */
    override fun createScreenIntent(context: Context, screen: String, input: Bundle): Intent =
        Intent("com.yandex.passport.action.$screen").setPackage(context.packageName).putExtras(input)
}
