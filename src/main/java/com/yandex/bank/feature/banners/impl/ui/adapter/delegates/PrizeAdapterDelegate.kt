/*
 * Creates a list adapter delegate for the PrizeItem entries of a Banner list. Its view binding is
 * built by hand: each required child view is looked up in a fixed order, and a missing one aborts
 * with an exception that names it. Binding sets a click handler plus the title, subtitle and
 * progress view from the item's prize.
 */
package com.yandex.bank.feature.banners.impl.ui.adapter.delegates

import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.feature.banners.api.view.PrizeProgressView
import j8.d_2
import jq.Prize
import qo.Banner
import qq.PrizeBinding
import ru.yandex.mobile.gasstations.R
import uq.PrizeItem
import com.yandex.bank.core.common.ui.delegates.c_2
import com.yandex.bank.core.common.ui.delegates.b_2

internal fun prizeAdapterDelegateImpl(
  onClickListener: (Prize) -> Unit,
): c_2<List<Banner>> = b_2<PrizeItem, Banner, PrizeBinding>(
  viewBinding@{ inflater, parent ->
    val view = inflater.inflate(R.layout.bank_sdk_item_prize, parent, false)
    // Id of the child view looked up last, reported if it is missing
    var id = R.id.prizeProgress
    val prizeProgress = d_2.w0(view, R.id.prizeProgress) as PrizeProgressView?
    if (prizeProgress != null) {
      // Lookups run progress, then subtitle, then title, so only the first missing view is
      // reported; a layout lacking prizeSubtitle leaves id at R.id.prizeSubtitle, and the
      // exception names that resource.
      id = R.id.prizeSubtitle
      val prizeSubtitle = d_2.w0(view, R.id.prizeSubtitle) as TextView?
      if (prizeSubtitle != null) {
        id = R.id.prizeTitle
        val prizeTitle = d_2.w0(view, R.id.prizeTitle) as TextView?
        if (prizeTitle != null) {
          // The root is cast to ConstraintLayout, so any other root type throws
          // ClassCastException.
          return@viewBinding PrizeBinding(view as ConstraintLayout, prizeProgress, prizeSubtitle, prizeTitle)
        }
      }
    }
    val resourceName = view.resources.getResourceName(id)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  },
  { item, _, _ ->
    item is PrizeItem
  },
  {
    W {
      u.root.setOnClickListener {
        onClickListener(X().prize)
      }
      u.prizeTitle.text = X().prize.title
      u.prizeSubtitle.text = X().prize.subtitle
      val prize = X().prize
      // The arguments are positional and must follow the State constructor order; a missing hint
      // passes null text.
      u.prizeProgress.setState(
        PrizeProgressView.State(
          prize.minProgress,
          prize.maxProgress,
          prize.progress,
          prize.colors.textColor,
          prize.colors.fillColor,
          prize.colors.image,
          prize.hint?.text,
          prize.label,
          prize.isCompleted,
        )
      )
    }
  },
  { parent ->
    LayoutInflater.from(parent.context)
  },
)
