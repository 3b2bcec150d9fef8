package com.yandex.bank.feature.divkit.api.ui

import android.net.Uri
import android.view.LayoutInflater
import databinding.DivWidgetBinding
import divitem.DivItem
import divitem.DivPrizesContext
import items.Banner
import vh.c_2
import wh.b_2

/**
 * Returns a factory that builds a separate delegate for each DivPrizesContext, and clicks are
 * reported with that context.
 */
fun createDivKitDelegate(
    actionHandler: (uri: Uri, viewType: DivPrizesContext) -> Boolean
): (DivPrizesContext) -> c_2<List<Banner>> =
    { viewType -> divAdapterDelegate(viewType, actionHandler) }

private fun divAdapterDelegate(
    viewType: DivPrizesContext,
    actionHandler: (uri: Uri, viewType: DivPrizesContext) -> Boolean
): c_2<List<Banner>> =
    b_2<DivItem<DivPrizesContext>, Banner, DivWidgetBinding>(
        { inflater, parent -> DivWidgetBinding.inflate(inflater, parent) },
        { item, _, _ -> item is DivItem<*> && item.viewType == viewType },
        {
            u.view.setActionHandler { uri ->
                actionHandler(uri, X().viewType)
            }
            W {
                u.view.setData(X().data)
            }
        },
        { parent -> LayoutInflater.from(parent.context) }
    )
