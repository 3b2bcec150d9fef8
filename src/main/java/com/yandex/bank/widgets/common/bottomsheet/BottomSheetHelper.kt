package com.yandex.bank.widgets.common.bottomsheet

import androidx.appcompat.app.AlertDialog
import com.yandex.bank.core.presentation.BindingFragment
import ru.yandex.mobile.gasstations.R

/** The sheet that offers to go on under another Yandex account; [onChangeAccount] runs when the user agrees. */
object BottomSheetHelper {
    fun show(fragment: BindingFragment<*>, onChangeAccount: () -> Unit) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.bank_sdk_initial_change_account)
            .setPositiveButton(R.string.bank_sdk_initial_change_account_confirm) { _, _ -> onChangeAccount() }
            .setNegativeButton(R.string.bank_sdk_menu_logout_cancel, null)
            .show()
    }
}
