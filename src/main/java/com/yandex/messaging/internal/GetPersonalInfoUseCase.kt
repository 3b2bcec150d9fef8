package com.yandex.messaging.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** The signed-in user's own info (name, approval): the server keeps none, so nothing comes. */
class GetPersonalInfoUseCase {
    operator fun invoke(): Flow<Any> = emptyFlow()
}
