package com.yandex.bank.feature.card.internal.presentation

import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.view.View

/**
 * Blurs the card's shadow view by a tenth of its height; needs the view laid out. Android before 12 has no view
 * blur, so there the shadow stays sharp.
 */
internal fun View.blurShadowBackground() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || height == 0) return
    val radius = height / 10f
    runCatching { setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.DECAL)) }
}
