package com.yandex.passport.internal.entities

/** The backend partitions an account belongs to. */
data class Partitions(val values: List<String>) {
    companion object {
        fun empty() = Partitions(emptyList())
    }
}
