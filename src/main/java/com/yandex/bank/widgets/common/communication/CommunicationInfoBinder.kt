/*
 * Fills one full-screen communication info item. It toggles the image background, binds the image
 * and title, and lets the presence of a description decide the title's text style.
 */
package com.yandex.bank.widgets.common.communication

import android.view.View
import com.yandex.bank.core.utils.bindImage
import com.yandex.bank.core.utils.ext.view.bindText
import communication.CommunicationInfoItem
import databinding.CommunicationFullScreenInfoItemBinding
import ru.yandex.mobile.gasstations.R

internal val CommunicationInfoBinder: wh.a_2<CommunicationInfoItem, CommunicationFullScreenInfoItemBinding>.() -> Unit =
    {
        W {
            // Both branches set the background, so a reused view never keeps the previous item's
            // background.
            if (X().isBackgroundHidden) {
                u.image.background = null
            } else {
                u.image.setBackgroundResource(
                    R.drawable.bank_sdk_round_background
                )
            }
            bindImage(X().image, u.image)
            u.title.bindText(X().title)

            // also returns the non-null description, so run executes only when it is null. With
            // text, the description is shown and the title uses Title1. Otherwise the description
            // is GONE and the title uses Body2.
            X().description
                ?.also {
                    u.description.bindText(it)
                    u.description.visibility = View.VISIBLE
                    u.title.setTextAppearance(R.style.Widget_Bank_Text_Title1)
                }
                ?: run {
                    u.description.visibility = View.GONE
                    u.title.setTextAppearance(R.style.Widget_Bank_Text_Body2)
                }
        }
    }
