/*
 * Builds list adapter delegates that show parsed DivKit banner items for one DivPrizesContext.
 * createDivKitDelegate fixes the action handler and returns a factory keyed by context. Each
 * delegate claims only DivItem entries whose viewType matches its context, inflates
 * DivWidgetBinding, and puts the item's data into the view on bind.
 */
package com.yandex.bank.feature.divkit.api.ui

import android.net.Uri
import databinding.DivWidgetBinding
import divitem.DivItem
import divitem.DivPrizesContext
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import listitem.Banner

fun createDivKitDelegate(
    actionHandler: (uri: Uri, viewType: DivPrizesContext) -> Boolean
): (DivPrizesContext) -> AdapterDelegate<List<Banner>> =
    { viewType -> divAdapterDelegate(viewType, actionHandler) }

private fun divAdapterDelegate(
    viewType: DivPrizesContext,
    actionHandler: (uri: Uri, viewType: DivPrizesContext) -> Boolean
): AdapterDelegate<List<Banner>> =
    adapterDelegateViewBinding<DivItem<DivPrizesContext>, Banner, DivWidgetBinding>(
        { inflater, parent -> DivWidgetBinding.inflate(inflater, parent) },
        { item, _, _ -> item is DivItem<*> && item.viewType == viewType },
    ) {
        // The handler is set once per holder, but it reads item only when an action fires, so it
        // forwards the context of the item bound at that moment.
        binding.view.setActionHandler { uri ->
            actionHandler(uri, item.viewType)
        }
        bind {
            binding.view.setData(item.data)
        }
    }
