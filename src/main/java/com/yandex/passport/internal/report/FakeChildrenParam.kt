/*
 * Reports fake child items under "fake_children" as a size prefix followed by their comma-joined
 * names.
 */
package com.yandex.passport.internal.report

import com.yandex.passport.internal.ui.bouncer.roundabout.items.FakeChildItem

class FakeChildrenParam(fakeChildren: List<FakeChildItem>) : ReportParam {

    override val name: String = "fake_children"
    /**
     * An empty list yields "size=0:"; items "a" and "b" yield "size=2:a,b".
     */
    override val value: String = fakeChildren.joinToString(
        separator = ",",
        prefix = "size=${fakeChildren.size}:",
        transform = { account -> account.name }
    )
    override fun isEnabled(): Boolean = true
}
