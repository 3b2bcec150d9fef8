package com.yandex.messaging.profile

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/** The scope of one profile's work: what is launched in it lives as long as the profile. */
class ProfileCoroutineScope(override val coroutineContext: CoroutineContext) : CoroutineScope
