package ru.elranor.android.sdk.navigator.view.views.alert

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** One choice of an alert: its text, and what choosing it does. */
class AlertAction(@StringRes val text: Int, val callback: () -> Unit)

/**
 * An alert of choices drawn over a screen's container: show puts a button per action there,
 * choosing one runs it and closes the alert; every close tells the dismiss listener.
 */
class AlertDialogWrapper(private val context: Context) {

    /** The alert's own view: a column of buttons over a dimmed backdrop that closes it on tap. */
    class DialogView(context: Context) : FrameLayout(context) {
        internal val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        internal var onDismiss: () -> Unit = {}

        init {
            setBackgroundColor(0x99000000.toInt())
            addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }

        fun setOnDismiss(listener: () -> Unit) {
            onDismiss = listener
        }
    }

    private var container: ViewGroup? = null
    private val view by lazy { DialogView(context).also { it.setOnClickListener { dismiss() } } }

    fun attach(container: ViewGroup) {
        this.container = container
    }

    fun dialogView(): DialogView = view

    /** Shows the alert over [activity]'s content, until the activity is destroyed. */
    fun bindLifecycle(activity: ComponentActivity) {
        attach(activity.findViewById(android.R.id.content))
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = release()
        })
    }

    fun show(actions: List<AlertAction>) {
        view.buttons.removeAllViews()
        actions.forEach { action ->
            view.buttons.addView(Button(context).apply {
                setText(action.text)
                setOnClickListener {
                    action.callback()
                    dismiss()
                }
            })
        }
        if (view.parent == null) {
            container?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /** An alert titled title with a view per button; a button's dismiss closes the alert. */
    fun show(@StringRes title: Int, buttons: List<AlertButton>) {
        view.buttons.removeAllViews()
        view.buttons.addView(TextView(context).apply { setText(title) })
        buttons.forEach { button ->
            view.buttons.addView(AlertButtonView(context, button).apply { onDismiss = { this@AlertDialogWrapper.dismiss() } })
        }
        if (view.parent == null) {
            container?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun dismiss() {
        if (view.parent != null) {
            container?.removeView(view)
            view.onDismiss()
        }
    }

    fun release() {
        container?.removeView(view)
        container = null
    }
}
