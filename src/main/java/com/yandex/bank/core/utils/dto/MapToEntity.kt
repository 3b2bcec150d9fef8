package com.yandex.bank.core.utils.dto

/**
 * Maps a server answer to its entity with a mapper that may itself fail.
 */
fun <T, R> T.mapToEntity(mapper: (T) -> Result<R>): Result<R> = mapper(this)
