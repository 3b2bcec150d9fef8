/*
 * Gives the feature set for the stories web view. Five base features are always present, and eight
 * purchase features are added when the creator's purchaseFeaturesEnabled is true, for thirteen in
 * total.
 */
package com.yandex.plus.home.navigation.uri.creators

internal class StoriesWebViewUriCreatorAvailableFeatures(
    private val creator: StoriesWebViewUriCreator
) : () -> Set<String> {

    override fun invoke(): Set<String> {
        val resultSet = mutableSetOf(
            "BROADCASTING",
            "UPD_TARGETS",
            "SERVICE_INFORMATION",
            "SMART_WEBVIEW",
            "MINI_STORIES",
        )
        // The set cannot hold duplicates, so adding to it here never repeats a name.
        if (creator.purchaseFeaturesEnabled) {
            resultSet.add("CARD_OVER_BRIDGE")
            resultSet.add("PAY_BUTTON_CONFIG")
            resultSet.add("ANDROID_SELL_IN_STORY")
            resultSet.add("ONLY_AUTHORIZED_PURCHASE")
            resultSet.add("NATIVE_PURCHASE")
            resultSet.add("INAPP_PURCHASE")
            resultSet.add("HOST_PURCHASE")
            resultSet.add("PURCHASE_TARIFFICATOR")
        }

        return resultSet
    }
}
