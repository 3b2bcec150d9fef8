/*
 * Shows a full-screen dialog whose content sits in a TankerBottomView sheet and exposes its own
 * Lifecycle. Sheet callbacks drive both dismissal and the background dim. dismiss() first animates
 * the sheet to hidden, and onStateChanged then calls dismiss() again to close the window. The
 * dialog's onCreate, onStart and onStop are mirrored as lifecycle events, with ON_DESTROY sent
 * right after ON_STOP.
 */
package ru.elranor.ui.bottomdialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import colors.resolveColor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.yandex.mobile.gasstations.R
import utils.configureWindow

open class TankerBottomDialog(context: Context) : Dialog(context, R.style.FullScreenDialog), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    val bottomView: TankerBottomView = TankerBottomView(context).also {
        it.setContentCornerRadius(R.dimen.tanker_contanier_radius_new)
    }

    fun setBehaviorState(state: Int) {
        // post queues the change on the view's message queue, so it runs after pending work such
        // as the first layout following show().
        bottomView.post {
            bottomView.behaviorState = state
        }
    }

    fun setTopOffset(offset: Float) {
        bottomView.setScrollableTopOffset(offset)
    }

    var enabled: Boolean = true
    var onDialogStateChanged: (Int) -> Unit = {}
    var onDismiss: () -> Unit = {}
    /**
     * When true, dismiss() hides the sheet with its animation before the window closes.
     */
    var collapseOnDismiss: Boolean = true
    private var initialState = BottomSheetBehavior.STATE_EXPANDED

    fun setSheetHeight(height: Int) {
        bottomView.findViewById<CoordinatorLayout>(R.id.bottomDialog).layoutParams.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            this.height = height
        }
    }

    init {
        bottomView.onStateChanged = ::onStateChanged
        bottomView.onSlide = ::onSlide
        // Calls Dialog's version directly, so an overriding setContentView is not run during
        // construction.
        super.setContentView(bottomView)
        // Tapping outside the sheet calls Dialog.dismiss() directly, which skips the hide
        // animation and onDismiss.
        bottomView.setOnClickListener { super.dismiss() }
        // The empty listener consumes taps on the sheet so they do not reach the outside-tap
        // listener above.
        bottomView.findViewById<CoordinatorLayout>(R.id.bottomDialog).setOnClickListener {}
        // This goes through onBackPressed, so the tap is ignored while scrollLock is set.
        bottomView.findViewById<FrameLayout>(R.id.additionalContent).setOnClickListener { onBackPressed() }
    }

    private fun onStateChanged(state: Int) {
        // On hidden, behaviorState already reads HIDDEN, so dismiss() takes its else branch and
        // closes the window.
        if (state == BottomSheetBehavior.STATE_HIDDEN) {
            dismiss()
        } else if (state == BottomSheetBehavior.STATE_EXPANDED && bottomView.scrollLock) {
            window?.decorView?.background?.alpha = 255
        }
        onDialogStateChanged.invoke(state)
    }

    private fun onSlide(progress: Float) {
        // progress 0.5 gives (255 * 0.5).toInt() = 127, so the background is about half dimmed.
        window?.decorView?.background?.alpha = (255 * progress).toInt()
        findViewById<FrameLayout>(R.id.additionalContent).alpha = 1f * progress
    }

    override fun dismiss() {
        // Hide the sheet first; the dialog itself is dismissed once the sheet reports the hidden state.
        if (collapseOnDismiss
            && bottomView.behaviorState != BottomSheetBehavior.STATE_HIDDEN
        ) {
            setBehaviorState(BottomSheetBehavior.STATE_HIDDEN)
        } else {
            // After the window is removed the decor view is detached, so a repeated call does
            // nothing and onDismiss fires once.
            if (window?.decorView?.isAttachedToWindow == true) {
                super.dismiss()
                onDismiss.invoke()
            }
        }
    }

    override fun onBackPressed() {
        // While scrollLock is set, back is ignored. Otherwise the sheet hides and the dialog
        // closes through onStateChanged.
        if (!bottomView.scrollLock) {
            setBehaviorState(BottomSheetBehavior.STATE_HIDDEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The system dim is replaced by a color drawable whose alpha onSlide and
            // onStateChanged adjust.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setBackgroundDrawable(
                ColorDrawable(context.resolveColor(R.color.tanker_dimmy_dialog)),
            )
            configureWindow(this)
            if (bottomView.behaviorState == BottomSheetBehavior.STATE_EXPANDED) {
                bottomView.findViewById<FrameLayout>(R.id.additionalContent).alpha = 1f
            }
            // The dim starts fully opaque only when the sheet is already expanded. Otherwise it
            // starts at 0 and sliding raises it.
            decorView.background.alpha = if (bottomView.behaviorState == BottomSheetBehavior.STATE_EXPANDED) 255 else 0
        }
    }

    override fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        super.onStop()
    }

    override fun setContentView(view: View) {
        if (view is TankerBottomView) {
            super.setContentView(view)
        } else {
            // Any other view becomes the sheet's content, not the window's root.
            bottomView.setContent(view)
        }
    }

    override fun show() {
        super.show()
        // initialState is applied through post, after the window is shown.
        setBehaviorState(initialState)
    }

    override fun setContentView(@androidx.annotation.LayoutRes layoutResID: Int) {
        // With a null parent, the root's layout_ attributes from the XML are not applied.
        setContentView(layoutInflater.inflate(layoutResID, null, false))
    }
}
