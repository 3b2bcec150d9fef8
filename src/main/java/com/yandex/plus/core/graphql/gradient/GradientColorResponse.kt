package com.yandex.plus.core.graphql.gradient

import ug.a_2

/**
 * No range is enforced on alpha or location; values pass through as given.
 */
internal data class GradientColorResponse(
    @a_2("hex")
    val hex: String,
    @a_2("a")
    val alpha: Double,
    @a_2("location")
    val location: Double,
)
