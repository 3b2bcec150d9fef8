/*
 * Adds available features and paddings to a parameter map, passing no duplicated map, so
 * overwritten values are not recorded or logged.
 */
package com.yandex.plus.home.navigation.uri.creators

private class BaseWebViewUriCreatorPaddingsAndFeaturesLambda(
    private val creator: BaseWebViewUriCreator
) : (MutableMap<String, MutableCollection<String>>) -> Unit {

    override fun invoke(uriParams: MutableMap<String, MutableCollection<String>>) {
        creator.addAvailableFeatures(uriParams, null)
        creator.putPaddings(uriParams, null)
    }
}
