/*
 * Renders a custom account-list branding as a single image. The slab's layout is an ImageView
 * built by LogoUi, and each render call replaces that view's drawable with the one resolved from
 * the branding's logo resource.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.Slab
import com.yandex.passport.api.AccountListBranding
import com.yandex.passport.common.resources.DrawableResource
import views.AddingViewBuilder
import views.LayoutScope
import views.createView

class CustomLogoSlab(activity: Activity) : Slab<AccountListBranding.Custom>() {

    override val layout = LogoUi(activity)

    override suspend fun render(t: AccountListBranding.Custom) {
        layout.root.setImageDrawable(DrawableResource.getDrawable(t.logo))
    }

    class LogoUi(context: Context) : LayoutUi<ImageView>(context) {

        override fun LayoutScope.layout(): ImageView {
            val view = createView<ImageView>((this as LayoutUi<*>).ctx, 0, 0)
            // The new view is attached to the parent only when the scope is an AddingViewBuilder;
            // in every case it is returned as the layout root.
            if (this is AddingViewBuilder) {
                addToParent(view)
            }
            return view
        }
    }
}
