package ru.elranor.android.sdk.navigator.view.views.alert

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide

/** The view of an AlertButton: icon, title and subtitle; a tap runs onTap, dismiss closes the alert. */
class AlertButtonView(context: Context) : LinearLayout(context) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)

    var onTap: AlertButtonView.(AlertButtonView) -> Unit = {}

    /** Set by the alert that shows this button. */
    var onDismiss: () -> Unit = {}

    /** The colour of the title. */
    var hintColor: Int
        get() = titleView.currentTextColor
        set(value) = titleView.setTextColor(value)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        val iconSize = (24 * resources.displayMetrics.density).toInt()
        addView(iconView, LayoutParams(iconSize, iconSize).apply { marginEnd = padding })
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(subtitleView)
        })
        setOnClickListener { onTap(this, this) }
    }

    constructor(context: Context, button: AlertButton) : this(context) {
        bind(button.title, null, null, button.iconUrl)
        onTap = button.tap
    }

    /** Shows title, subtitle (hidden when null) and the icon: a drawable, or else one loaded from iconUrl. */
    fun bind(title: String?, subtitle: String?, icon: Drawable?, iconUrl: String?) {
        titleView.text = title
        subtitleView.text = subtitle
        subtitleView.visibility = if (subtitle == null) GONE else VISIBLE
        when {
            icon != null -> iconView.setImageDrawable(icon)
            iconUrl != null -> Glide.with(iconView).load(iconUrl).into(iconView)
            else -> iconView.setImageDrawable(null)
        }
        iconView.visibility = if (icon == null && iconUrl == null) GONE else VISIBLE
    }

    fun dismiss() = onDismiss()
}
