package dialoghost

import ru.elranor.android.sdk.navigator.di.components.TankerFragmentDialogHostComponent

/** Builds the dialog host's graph (TankerFragmentDialogHostComponent), written by hand. */
internal object DaggerTankerFragmentDialogHostComponent {
    fun builder() = Builder()

    class Builder {
        fun build() = TankerFragmentDialogHostComponent()
    }
}
