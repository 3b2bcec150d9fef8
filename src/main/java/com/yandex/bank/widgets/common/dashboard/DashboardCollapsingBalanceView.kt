/*
 * An empty ConstraintLayout subclass; DashboardViewLayout puts any child of this type into its
 * collapsing balance header.
 */
package com.yandex.bank.widgets.common.dashboard

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class DashboardCollapsingBalanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs)
