package usecase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import organizations.GetCurrentOrganizationUseCase

/** The flow that the use case answers with, started when it is collected. */
fun <T> com.yandex.messaging.domain.personal.UseCase<Unit, Flow<T>>.flow(): Flow<T> = flow { emitAll(execute(Unit) ?: emptyFlow()) }

/** The id of the user's current organization. */
fun GetCurrentOrganizationUseCase.flow(): Flow<Long> = this()
