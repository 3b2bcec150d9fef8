/*
 * Runs a logout challenge for one account uid. It reads the requested logout behaviour from the
 * launching intent and stores it on the view model before handing control to the shared challenge
 * flow. The Boolean outcome becomes an activity result code with no result data.
 */
package com.yandex.passport.internal.ui.challenge.logout

import android.app.Activity
import android.os.Bundle
import androidx.activity.viewModels
import com.yandex.passport.internal.di.component.PassportProcessGlobalComponent
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.LogoutProperties
import com.yandex.passport.internal.ui.challenge.ChallengeActivity
import com.yandex.passport.internal.ui.challenge.ChallengeComponent
import com.yandex.passport.internal.util.ClassLoaderUtil

internal class LogoutActivity : ChallengeActivity<Uid, LogoutViewModel, Boolean>() {
    override val viewModel: LogoutViewModel by viewModels()

    override suspend fun startChallenge(uid: Uid): Boolean {
        // The behaviour must be known before the challenge starts; missing or foreign values fall back to the default.
        viewModel.logoutBehaviour = intent.extras?.apply {
            // The class loader is set on the extras before reading, so the serialized behaviour
            // value can be resolved to its class.
            classLoader = ClassLoaderUtil.getClassLoader()
        }?.getSerializable("passport-logout-behaviour") as? LogoutBehaviour ?: LogoutBehaviour.DROP_CLIENT_TOKEN
        return super.startChallenge(uid)
    }

    /**
     * The module receives both this activity and the bundle.
     */
    override fun createComponent(
        component: PassportProcessGlobalComponent,
        bundle: Bundle
    ): ChallengeComponent =
        component.createLogoutActivityComponent(LogoutModule(this, bundle))

    /**
     * Both uid readers parse the same properties, so they agree for any given bundle.
     */
    override fun parseUid(bundle: Bundle): Uid = LogoutProperties.fromBundle(bundle).uid

    override fun getUidFromBundle(bundle: Bundle): Uid = LogoutProperties.fromBundle(bundle).uid

    override fun toResultCode(result: Boolean): Int =
        if (result) Activity.RESULT_OK else 6

    override fun toResultBundle(result: Boolean): Bundle? = null

    override suspend fun toBooleanResult(result: Boolean, uid: Uid) = result

    companion object
}
