package com.yandex.passport.internal.sloth.smartlock

import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Provides an interface for accessing operations with system smart lock.
 */
internal interface SmartLockInterface {
    /**
     * Attaches smart lock interface to the given host.
     *
     * @param fragment host to attach to
     */
    fun attachToFragment(fragment: Fragment)

    /**
     * Requests credentials for a user account.
     *
     * @return [Credentials] containing user credentials if retrieval succeeds.
     */
    suspend fun requestCredentials(): Result<Credentials>

    /**
     * Saves credentials for a user account.
     *
     * @param credentials Credentials to be saved
     */
    suspend fun saveCredentials(credentials: Credentials): Boolean

    /**
     * Represents a set of login credentials.
     *
     * @property username user login
     * @property password user password
     */
    data class Credentials(
        val username: String,
        val password: String?,
        val isFromDialog: Boolean,
        val profilePictureUri: Uri?
    )

    /**
     * Exception with message.
     */
    class SmartLockRequestException(msg: String) : Exception(msg)
}
