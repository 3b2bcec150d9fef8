package com.yandex.passport.internal.network.response

/** What an outside app asks of an account, as the backend describes it under [requestId], to be granted by commit. */
class ExternalApplicationPermissionsResult(val requestId: String, val title: String, val iconUrl: String?, val scopes: List<String>)
