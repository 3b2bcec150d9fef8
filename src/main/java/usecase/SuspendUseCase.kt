package usecase

/** One step of the messenger's logic that the caller awaits. */
interface SuspendUseCase<in P, out R> {
    suspend fun execute(params: P): R
}
