package ru.elranor.android.sdk.navigator.di.components

import dialoghost.DaggerTankerFragmentDialogHostComponent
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

/** The graph of the generic dialog-screen host: its dialogs take their parts from the SDK's graph. */
internal class TankerFragmentDialogHostComponent {
    fun createComponent(): Any = ru.elranor.android.sdk.navigator.TankerSdk.sdkComponent
}
