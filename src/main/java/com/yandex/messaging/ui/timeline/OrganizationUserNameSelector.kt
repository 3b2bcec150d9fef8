/*
 * Maps an organization user to its display name; it serves as the joinToString transform for the
 * forbidden-update toast.
 */
package com.yandex.messaging.ui.timeline

import com.yandex.messaging.domain.chat.OutOrganizationUser

internal object OrganizationUserNameSelector : (OutOrganizationUser) -> CharSequence {
    override
    fun invoke(p1: OutOrganizationUser): CharSequence =
        p1.displayName

}
