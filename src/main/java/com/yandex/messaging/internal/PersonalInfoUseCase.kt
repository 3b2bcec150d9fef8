package com.yandex.messaging.internal

import com.yandex.messaging.profile.Profile

/** What the messenger knows of the signed-in user, read through personalinfo.observeStorage. */
class PersonalInfoUseCase(val profile: Profile)
