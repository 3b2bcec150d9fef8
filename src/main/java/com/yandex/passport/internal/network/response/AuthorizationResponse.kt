package com.yandex.passport.internal.network.response

import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.entities.ClientToken
import com.yandex.passport.internal.entities.UserInfo

/** A sign-in's answer: the account's master token and info, and a client token when one was issued. */
class AuthorizationResponse(val masterToken: MasterToken, val userInfo: UserInfo, val clientToken: ClientToken?)
