package ru.elranor.android.sdk.navigator.data.local.auth

import kotlinx.coroutines.flow.Flow

/** The signed-in account of the SDK and the way to ask the host for one. */
interface AuthProvider {
    suspend fun requestAuth(): Result<Unit>
    val state: Flow<TankerSdkAccount?>
    val account: TankerSdkAccount?
    fun isAuthorized(): Boolean
}
