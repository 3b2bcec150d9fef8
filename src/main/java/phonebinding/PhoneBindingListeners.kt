package phonebinding

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import ru.elranor.android.sdk.navigator.view.views.masterpass.bindaccount.MasterPassBindAccountView
import ru.yandex.mobile.gasstations.R

/** OK in the "link this account?" dialog: the account of the entered phone is linked. */
internal class ConfirmDialogListener(private val view: MasterPassBindAccountView) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        (view.router as? MasterPassBindAccountRouter)?.openLinkAccount()
    }
}

/** The keyboard's Done confirms the phone, as the button does once the number is whole. */
internal class ConfirmEditorActionListener(private val view: MasterPassBindAccountView) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) return false
        if (view.findViewById<AppCompatButton>(R.id.tankerConfirmBtn).isEnabled) view.confirmPhone()
        return true
    }
}

/** Keeps the phone input above the keyboard: the part of the window that the keyboard covers becomes bottom padding. */
internal class LayoutListener(private val view: MasterPassBindAccountView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(view.visibleRect)
        view.rootView.getGlobalVisibleRect(view.windowRect)
        val covered = (view.windowRect.bottom - view.visibleRect.bottom).coerceAtLeast(0)
        if (view.paddingBottom != covered) view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, covered)
    }
}
