/*
 * Builds the slab adapter for the roundabout list by handing SlabAdapter one list of four chunks,
 * chosen once when the adapter is constructed. Each chunk pairs a factory that fetches a slab from
 * its Provider with a type check on the item, so AddNewItem, PhonishItem, AccountItem and
 * ChildInfoItem each map to their own slab. The ROUNDABOUT_BADGES flag decides which list is used,
 * and it is read only here.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout

import adapter.SlabAdapter
import adapter.SlabChunk
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AccountItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AccountSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AddNewItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AddNewSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedAccountSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedAddNewSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedChildInfoSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedPhonishSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.ChildInfoItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.ChildInfoSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.PhonishItem
import com.yandex.passport.internal.ui.bouncer.roundabout.items.PhonishSlab
import javax.inject.Provider

/**
 * Providers are injected instead of slabs, so a slab is only fetched when SlabAdapter invokes a
 * chunk's factory, and it is fetched again on each call.
 */
internal class RoundaboutAdapter(
    addNewSlabProvider: Provider<AddNewSlab>,
    badgedAddNewSlabProvider: Provider<BadgedAddNewSlab>,
    phonishSlabProvider: Provider<PhonishSlab>,
    badgedPhonishSlabProvider: Provider<BadgedPhonishSlab>,
    accountSlabProvider: Provider<AccountSlab>,
    badgedAccountSlabProvider: Provider<BadgedAccountSlab>,
    childInfoSlabProvider: Provider<ChildInfoSlab>,
    badgedChildInfoSlabProvider: Provider<BadgedChildInfoSlab>,
    flagsRepository: FlagRepository
) : SlabAdapter<Any>(
    // The flag switches every item kind to its badged slab
    if (flagsRepository[Flags.ROUNDABOUT_BADGES]) {
        /**
         * Items are typed Any, so an item that is none of these four types matches no chunk.
         */
        listOf(
            SlabChunk({ badgedAddNewSlabProvider.get() }, { it is AddNewItem }),
            SlabChunk({ badgedPhonishSlabProvider.get() }, { it is PhonishItem }),
            SlabChunk({ badgedAccountSlabProvider.get() }, { it is AccountItem }),
            SlabChunk({ badgedChildInfoSlabProvider.get() }, { it is ChildInfoItem }),
        )
    } else {
        // Keep this list in the same order and with the same type checks as the badged list, so
        // turning the flag on or off changes only which slab each item kind gets.
        listOf(
            SlabChunk({ addNewSlabProvider.get() }, { it is AddNewItem }),
            SlabChunk({ phonishSlabProvider.get() }, { it is PhonishItem }),
            SlabChunk({ accountSlabProvider.get() }, { it is AccountItem }),
            SlabChunk({ childInfoSlabProvider.get() }, { it is ChildInfoItem }),
        )
    }
)
