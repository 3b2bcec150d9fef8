/*
 * Forwards screen states from a view model to the activity: ShowContent shows content, ShowLoading
 * and HideLoading toggle loading, and any other state is ignored.
 */
package com.yandex.payment.sdk.ui

internal class ViewBindingActivityImplObserveViewModel1<VM, VB : d3.a_2>(
    private val activity: ViewBindingActivityImpl<VM, VB>,
) : (ScreenState) -> Unit {

    override fun invoke(state: ScreenState) {
        if (state == ScreenState.ShowContent) {
            activity.showContent()
        } else
            if (state == ScreenState.HideLoading) {
                activity.setLoading(false)
            } else
                if (state == ScreenState.ShowLoading) {
                    activity.setLoading(true)
                }
    }
}
