package com.yandex.passport.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

object ViewModelHelper {
    /** The model [factory] makes for [owner], kept for as long as the owner's store. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewModel> obtainViewModel(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory): T =
        ViewModelProvider(owner, factory)[factory.javaClass.name, ViewModel::class.java] as T
}
