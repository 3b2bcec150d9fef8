package com.yandex.plus.core.account

/** Whether the host's user is signed in, with the OAuth token and uid when so. */
public sealed class UserState {
    public object Unauthorized : UserState()

    public data class Authorized(
        val token: String,
        val userId: Long,
        val avatarUrl: String? = null,
        val partnerInfo: String? = null,
    ) : UserState()

    /** The uid as text, null when signed out. */
    public val uid: String? get() = (this as? Authorized)?.userId?.toString()

    /** The partner the account came from, for the pay button's statistics; null when signed out. */
    public fun partnerInfo(): String? = (this as? Authorized)?.partnerInfo

    public fun isAuthorized(): Boolean = this is Authorized

    public fun tokenOrNull(): String? = (this as? Authorized)?.token

    public fun uidOrNull(): String? = uid

    public fun puidOrNull(): String? = uid

    public fun toPuid(): String? = uid
}

public fun uidOf(state: UserState): String? = state.uid

public fun puidOf(state: UserState): String? = state.uid
