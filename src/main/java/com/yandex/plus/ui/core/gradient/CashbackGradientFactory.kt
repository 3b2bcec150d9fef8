/*
 * Builds the gradient shader controllers for cashback backgrounds, with one set per brand. Each
 * public method passes three controller factories to createController: one for the Yandex brand
 * and two layered ones for Yango. createController invokes only the factories that brand needs, so
 * unused controllers are never built. The default and badge sets use the same colors, angles and
 * REPEAT tiling, and differ only in the stop positions they read from CashbackColors.
 */
package com.yandex.plus.ui.core.gradient

import android.graphics.Shader
import com.yandex.plus.ui.core.gradient.CashbackColors
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.ui.core.gradient.GradientControllerPair
import com.yandex.plus.ui.core.gradient.LinearGradientShaderController

internal object CashbackGradientFactory {

    /**
     * Controllers are created fresh on every call, so two callers never share bounds state. The
     * Yandex layer runs at 90 degrees and both Yango layers run at 56.31 degrees.
     */
    fun resolveDefaultShaderControllers(brandType: PlusSdkBrandType) = createController(
        brandType = brandType,
        yandexController = {
            SimpleLinearGradientShaderController(
                colors = CashbackColors.yandexColors,
                positions = CashbackColors.yandexDefaultPositions,
                angle = 90f,
                tileMode = Shader.TileMode.REPEAT,
            )
        },
        yangoFirst = {
            SimpleLinearGradientShaderController(
                colors = CashbackColors.underlyingColors,
                positions = CashbackColors.underlyingDefaultPositions,
                angle = 56.31f,
                tileMode = Shader.TileMode.REPEAT,
            )
        },
        yangoSecond = {
            SimpleLinearGradientShaderController(
                colors = CashbackColors.topColors,
                positions = CashbackColors.topDefaultPositions,
                angle = 56.31f,
                tileMode = Shader.TileMode.REPEAT,
            )
        },
    )

    /**
     * Same layout as resolveDefaultShaderControllers, but each layer reads its badge positions
     * instead of its default positions.
     */
    fun resolveBadgeShaderControllers(brandType: PlusSdkBrandType) = createController(
        brandType = brandType,
        yandexController = {
            SimpleLinearGradientShaderController(
                colors = CashbackColors.yandexColors,
                positions = CashbackColors.yandexBadgePositions,
                angle = 90f,
                tileMode = Shader.TileMode.REPEAT,
            )
        },
        yangoFirst = {
            SimpleLinearGradientShaderController(
                colors = CashbackColors.underlyingColors,
                positions = CashbackColors.underlyingBadgePositions,
                angle = 56.31f,
                tileMode = Shader.TileMode.REPEAT,
            )
        },
        yangoSecond = {
            SimpleLinearGradientShaderController(
                colors = CashbackColors.topColors,
                positions = CashbackColors.topBadgePositions,
                angle = 56.31f,
                tileMode = Shader.TileMode.REPEAT,
            )
        },
    )

    /**
     * The lambdas delay construction until the brand is known. The when lists each brand with no
     * else branch, so a new brand value must be handled here before this compiles.
     */
    private fun createController(
        brandType: PlusSdkBrandType,
        yandexController: () -> LinearGradientShaderController,
        yangoFirst: () -> LinearGradientShaderController,
        yangoSecond: () -> LinearGradientShaderController,
    ): GradientControllerPair = when (brandType) {
        PlusSdkBrandType.YANDEX -> {
            // Yandex gets a single layer, so only the first controller is passed.
            GradientControllerPair(yandexController())
        }
        PlusSdkBrandType.YANGO -> {
            // The painter draws yangoSecond over yangoFirst, so the argument order decides the
            // stacking.
            GradientControllerPair(yangoFirst(), yangoSecond())
        }
    }
}
