package com.yandex.passport.internal.ui.domik.password

import androidx.lifecycle.Observer
import com.yandex.passport.internal.ui.domik.SecondButtonDelegate.PasswordScreenModel

/** Follows the check's progress: the screen's buttons wait while it runs. */
internal class PasswordFragmentListener(
    private val fragment: PasswordFragment,
    @Suppress("UNUSED_PARAMETER") model: PasswordScreenModel,
) : Observer<Boolean> {
    override fun onChanged(value: Boolean) = fragment.setButtonsEnabled(value)
}
