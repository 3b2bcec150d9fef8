package com.yandex.plus.core.graphql.gradient

import ug.a_2

/**
 * Same shape as ProgressGradient.ProgressPoint, but x and y are public.
 */
internal data class PointResponse(
    @a_2("x")
    val x: Double,
    @a_2("y")
    val y: Double,
)
