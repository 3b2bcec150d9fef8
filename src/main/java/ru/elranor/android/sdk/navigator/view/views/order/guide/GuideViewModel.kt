/*
 * Holds the guide screen's router and client API, and an auth provider fixed to AuthProviderImpl
 * that the view reads directly.
 */
package ru.elranor.android.sdk.navigator.view.views.order.guide

import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import navigation.Router
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.viewmodel.ViewScreenViewModel

class GuideViewModel(
    val router: Router,
    val clientApi: ClientApi
) : ViewScreenViewModel() {
    val authProvider: AuthProvider = AuthProviderImpl
}
