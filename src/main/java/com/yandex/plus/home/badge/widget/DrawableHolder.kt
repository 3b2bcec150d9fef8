package com.yandex.plus.home.badge.widget

import android.graphics.drawable.Drawable

/** Holds a drawable that a view draws itself. */
class DrawableHolder(@JvmField val drawable: Drawable)
