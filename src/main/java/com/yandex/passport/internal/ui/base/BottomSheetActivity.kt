/*
 * Shows one bottom-sheet dialog, picked by an intent extra, inside a themed activity. createIntent
 * packs a theme and a DialogType into the intent. onCreate reads them back, applies the theme and
 * builds the dialog through the type's factory, passing the whole extras bundle as the dialog's
 * arguments.
 */
package com.yandex.passport.internal.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.ui.BaseActivity
import com.yandex.passport.internal.ui.domik.openwith.OpenWithFragmentDialog
import com.yandex.passport.internal.ui.util.ThemeUtils

class BottomSheetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras must be present, so this activity must be started with an intent built by
        // createIntent; otherwise the non-null assertions throw.
        setTheme(ThemeUtils.getThemeResId(intent.extras!!.getSerializable(EXTRA_THEME) as PassportTheme, this))
        // On recreation the fragment manager restores the dialog already shown, so creating it
        // again here would stack a duplicate.
        if (savedInstanceState == null) {
            val dialogType = intent.extras!!.getSerializable(EXTRA_DIALOG_TYPE) as DialogType
            dialogType.creator(intent.extras!!).show(supportFragmentManager, TAG)
        }
    }

    /**
     * Each constant holds a factory that receives the intent extras, so the dialog also gets the
     * theme and type extras as its arguments.
     */
    enum class DialogType(val creator: (Bundle) -> BaseDialogFragment) {
        OPEN_WITH({ arguments ->
            OpenWithFragmentDialog().apply { this.arguments = arguments }
        })
    }

    companion object {

        fun createIntent(context: Context, theme: PassportTheme, dialogType: DialogType): Intent =
            Intent(context, BottomSheetActivity::class.java).putExtra(EXTRA_THEME, theme).putExtra(EXTRA_DIALOG_TYPE, dialogType)

        private const val EXTRA_THEME = "extra_theme"
        private const val EXTRA_DIALOG_TYPE = "extra_dialog_type"
        private const val TAG = "com.yandex.passport.internal.ui.base.BottomSheetActivity"
    }
}
