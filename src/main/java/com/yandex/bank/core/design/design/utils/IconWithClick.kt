package com.yandex.bank.core.design.design.utils

import android.widget.ImageView
import androidx.annotation.DrawableRes

/** Shows [icon] and runs [onClick] when it is tapped. */
fun ImageView.setIconWithClick(@DrawableRes icon: Int, onClick: () -> Unit) {
    setImageResource(icon)
    setOnClickListener { onClick() }
}
