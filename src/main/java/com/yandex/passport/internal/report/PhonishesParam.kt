/*
 * Reports phonish items under "phonishes" as a size prefix plus comma-joined names, fixed at
 * construction.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.ui.bouncer.roundabout.items.PhonishItem

class PhonishesParam(phonishes: List<PhonishItem>) : ReportParam {

    override val name: String = "phonishes"
    /**
     * Two items named "a" and "b" give "size=2:a,b".
     */
    override val value: String = phonishes.joinToString(
        separator = ",",
        prefix = "size=${phonishes.size}:",
        transform = { account -> account.name }
    )
    override fun isEnabled(): Boolean = true
}
