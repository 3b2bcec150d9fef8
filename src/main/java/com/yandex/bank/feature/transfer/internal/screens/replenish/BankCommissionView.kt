/*
 * Renders a fee notice into a bottom-sheet layout inflated into this ConstraintLayout. render
 * copies the notice's description and optional title into text views, binds its image and fills a
 * recycler view with its options as plain-text rows.
 */
package com.yandex.bank.feature.transfer.internal.screens.replenish

import android.content.Context
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.bindTo
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.BankSdkTransferSbpAnonymBottomSheetBinding
import feenotice.FeeNoticeEntity
import images.ImageModel
import options.OptionItem
import options.OptionsAdapter
import placeholders.Placeholder

internal class BankCommissionView(context: Context) : ConstraintLayout(context, null, 0) {

    data class BankCommissionState(
        val feeNoticeEntity: FeeNoticeEntity
    )

    private val binding =
        BankSdkTransferSbpAnonymBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)

    fun render(state: BankCommissionState) {
        /**
         * A fresh adapter is created and attached on each render, so options from an earlier
         * render are not kept.
         */
        val optionsAdapter = OptionsAdapter()
        val feeNoticeEntity = state.feeNoticeEntity
        binding.description.text = feeNoticeEntity.description.toCharSequence(context)
        binding.title.text = feeNoticeEntity.title?.toCharSequence(context)
        /**
         * When the image yields no model, the view's drawable is cleared instead.
         */
        feeNoticeEntity.image.toImageModel { ImageModel.Url(it, placeholder = Placeholder.Default) }
            ?.bindTo(binding.image)
            ?: binding.image.setImageDrawable(null)
        binding.optionRecyclerView.adapter = optionsAdapter
        optionsAdapter.submitList(feeNoticeEntity.options.map {
            OptionItem(it.toCharSequence(context).toString())
        })
    }
}
