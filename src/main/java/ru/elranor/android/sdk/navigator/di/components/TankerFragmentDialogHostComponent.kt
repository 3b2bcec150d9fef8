package ru.elranor.android.sdk.navigator.di.components

import dialoghost.DaggerTankerFragmentDialogHostComponent
import ru.elranor.android.sdk.navigator.di.components.TankerFragmentDialogHostComponent
import ru.elranor.android.sdk.navigator.view.views.base.TankerFragmentDialogHostActivity

/**
 * Built on the first read of the Lazy. It takes nothing from the activity or its intent.
 */
internal fun TankerFragmentDialogHostActivity.buildComponent(
): Lazy<TankerFragmentDialogHostComponent> = lazy {
    DaggerTankerFragmentDialogHostComponent
        .builder()
        .build()
}
