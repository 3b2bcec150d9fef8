/*
 * Maps each splash style, found by its string key, to one placeholder layout per eats service and
 * one for the web view. Where a style has no layout for a target, the entry holds
 * Resources.ID_NULL, so callers must check the returned id before inflating it.
 */
package ru.yandex.taxi.eatskit.widget

import android.content.res.Resources

import androidx.annotation.LayoutRes

import ru.yandex.mobile.gasstations.R
import ru.yandex.taxi.eats_commons.EatsService

enum class SplashType(
    val key: String,
    @LayoutRes val eatsLayoutRes: Int,
    @LayoutRes val groceryLayoutRes: Int,
    @LayoutRes val pharmacyLayoutRes: Int,
    @LayoutRes val shopLayoutRes: Int,
    @LayoutRes val marketLayoutRes: Int,
    @LayoutRes val webLayoutRes: Int,
) {
    SHIMMERING(
        key = "shimmering",
        eatsLayoutRes = R.layout.eats_placeholder_eats,
        groceryLayoutRes = R.layout.eats_placeholder_grocery,
        pharmacyLayoutRes = R.layout.eats_placeholder_pharmacy,
        shopLayoutRes = R.layout.eats_placeholder_eats,
        marketLayoutRes = R.layout.eats_placeholder_market,
        webLayoutRes = R.layout.eats_placeholder_web
    ),
    /**
     * Pharmacy and shop reuse the non-sticker layouts, and market and web have no sticker layout.
     */
    STICKER(
        key = "stickers",
        eatsLayoutRes = R.layout.eats_placeholder_eats_sticker,
        groceryLayoutRes = R.layout.eats_placeholder_grocery_sticker,
        pharmacyLayoutRes = R.layout.eats_placeholder_pharmacy,
        shopLayoutRes = R.layout.eats_placeholder_eats,
        marketLayoutRes = Resources.ID_NULL,
        webLayoutRes = Resources.ID_NULL
    ),
    /**
     * Only the web target has a layout here, so every service lookup yields ID_NULL.
     */
    SPINNER(
        key = "spinner",
        eatsLayoutRes = Resources.ID_NULL,
        groceryLayoutRes = Resources.ID_NULL,
        pharmacyLayoutRes = Resources.ID_NULL,
        shopLayoutRes = Resources.ID_NULL,
        marketLayoutRes = Resources.ID_NULL,
        webLayoutRes = R.layout.eats_placeholder_web_spinner
    ),
    ;

    @LayoutRes
    fun getLayoutByService(service: EatsService): Int {
        // The when has no else branch, so adding a value to EatsService stops this from compiling
        // until a branch is added.
        return when (service) {
            EatsService.EATS -> eatsLayoutRes
            EatsService.GROCERY -> groceryLayoutRes
            EatsService.PHARMACY -> pharmacyLayoutRes
            EatsService.SHOP -> shopLayoutRes
            EatsService.MARKET -> marketLayoutRes
        }
    }

    val layoutForWeb: Int
        get() = webLayoutRes

    companion object {
        /**
         * Returns null for a null key or for a key that matches no entry. For example, "stickers"
         * gives STICKER while "sticker" gives null.
         */
        @JvmStatic
        fun getByKey(key: String?): SplashType? = key?.let { values().find { it.key == key } }
    }
}
