package com.yandex.plus.home.common.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** The scope of the fragment's current view: cancelled when the view goes. */
public fun coroutineScopeOf(fragment: Fragment): CoroutineScope = fragment.viewLifecycleOwner.lifecycleScope

public val Fragment.viewScope: CoroutineScope get() = coroutineScopeOf(this)
