package com.yandex.messaging.profile

/** The SDK's profiles; the host's account and server make one. */
class Profiles(private vararg val profiles: Profile) {
    fun forEachProfile(action: (Profile) -> Unit) = profiles.forEach(action)

    /** The profile that the SDK's screens show. */
    fun defaultProfile(): Profile = profiles.first()

    /** Runs [action] on the profile that the SDK's screens show. */
    fun onProfile(action: (Profile) -> Unit) = action(defaultProfile())
}
