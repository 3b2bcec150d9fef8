package bankscreen

import android.view.ViewGroup

/**
 * An SDK screen opened in a host container.
 */
interface YandexBankSdkScreen {

    fun show(container: ViewGroup, listener: ScreenListener?)

    fun removeNavigationFragment(callback: Runnable?)

    /**
     * Called when the SDK's screens are closed.
     */
    fun interface ScreenListener {
        fun onClose()
    }
}
