/*
 * Lazily builds one shared GLMediaSizeProvider and gives that same instance to each
 * DummyEffectPlayer it creates.
 */
package com.yandex.eye.camera.kit

import com.yandex.eye.core.GLMediaSizeProvider
import dummy.DummyEffectPlayer
import effects.EffectPlayer

object DummyAREffectPlayerProvider {
    val mediaSizeProvider by lazy { GLMediaSizeProvider() }

    fun createPlayerProvider(): EffectPlayer {
        return DummyEffectPlayer(mediaSizeProvider)
    }
}
