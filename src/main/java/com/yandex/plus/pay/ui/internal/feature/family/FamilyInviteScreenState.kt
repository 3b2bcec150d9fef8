package com.yandex.plus.pay.ui.internal.feature.family

/** The family invite page at [inviteUrl], loaded with [headers]; the progress shows until the page is READY. */
internal data class FamilyInviteScreenState(
    val inviteUrl: String,
    val headers: Map<String, String>,
    val skipText: String?,
    val showProgress: Boolean,
)

/** What the family invite screen is asked to do once. */
internal sealed interface FamilyInviteEffect {
    data class Open(val scheme: String?, val host: String?, val url: String) : FamilyInviteEffect
    data class Share(val title: String?, val text: String, val mimeType: String) : FamilyInviteEffect
}
