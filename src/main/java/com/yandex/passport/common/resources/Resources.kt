package com.yandex.passport.common.resources

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.yandex.passport.internal.PassportInitialization

/** A string of the SDK's resources, read in the application's context. */
@JvmInline
value class StringResource(val id: Int) {
    fun get(): String = PassportInitialization.getComponent().applicationContext.getString(id)
}

/** A drawable of the SDK's resources, loaded in the application's context. */
@JvmInline
value class DrawableResource(val id: Int) {
    fun get(): Drawable = ContextCompat.getDrawable(PassportInitialization.getComponent().applicationContext, id)!!
}
