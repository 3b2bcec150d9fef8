package com.yandex.bank.core.utils

/**
 * Tokens are looked up by key, so keys need stable equals and hashCode. In the conditional
 * variant, shouldReuse defaults to true, which means the stored token is reused until isFinal
 * returns true.
 */
interface IdempotencyTokenProvider {

    /**
     * Adds idempotency-token to each action depending on action parameters.
     *
     * @param key Key for this idempotent action.
     * @param block Action that returns [Result].
     *
     * @return Result of action with idempotency-token passed to it.
     */
    suspend fun <T> withIdempotencyTokenFor(
        key: Any,
        block: suspend (idempotencyToken: String) -> Result<T>,
    ): Result<T>

    /**
     * Adds conditional idempotency-token to each action depending on
     * action parameters.
     *
     * The manager decides reuse the token for the same action or not.
     *
     * This manager stores each unique token used for the action
     * and reuses it until the action gets appropriate result.
     * All following actions will get new random token.
     *
     * @param key Key for this idempotent action.
     * @param shouldReuse Called for each action
     * and defines whether this token should be reused
     * or the manager should generate a new one.
     * @param isFinal Final actions will forget the token
     * for the following actions with the same [key].
     * @param block Action that returns [Result].
     *
     * @return Result of action with idempotency-token passed to it.
     */
    suspend fun <T> withIdempotencyTokenFor(
        key: Any,
        shouldReuse: () -> Boolean = { true },
        isFinal: (Result<T>) -> Boolean,
        block: suspend (idempotencyToken: String) -> Result<T>,
    ): Result<T>
}

/**
 * Wrap [action] inside of idempotency token generated for [Unit] parameters
 */
suspend fun <T> IdempotencyTokenProvider.withIdempotencyToken(
    action: suspend (token: String) -> Result<T>,
): Result<T> = withIdempotencyTokenFor(Unit, action)
