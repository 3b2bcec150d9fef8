package usecase

/** A use case that computes its result from [execute]'s parameters, suspending as it needs. */
interface UseCase<in TParams, out TResult> {
    suspend fun execute(params: TParams): TResult
}
