package com.yandex.plus.resources.core

import android.content.Context
import com.yandex.plus.core.strings.PlusSdkBrandType
import strings.StringsResolver

/**
 * Resolves a string to its brand's wording: for [PlusSdkBrandType.YANGO] the string named with the
 * suffix `_Yango`, when the resources have one; otherwise the string itself.
 */
class PlusSdkStringsResolverImpl(
    private val context: Context,
    private val brandType: PlusSdkBrandType,
) : StringsResolver {

    override fun resolve(resId: Int): Int {
        if (brandType != PlusSdkBrandType.YANGO) return resId
        val resources = context.resources
        val branded = resources.getIdentifier(
            resources.getResourceEntryName(resId) + "_Yango",
            "string",
            resources.getResourcePackageName(resId),
        )
        return if (branded != 0) branded else resId
    }
}
