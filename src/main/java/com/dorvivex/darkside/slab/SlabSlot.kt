package com.dorvivex.darkside.slab

import android.view.View

/** A place in a layout, held by [view], where a piece of UI goes. */
class SlabSlot<V : View>(val view: V)
