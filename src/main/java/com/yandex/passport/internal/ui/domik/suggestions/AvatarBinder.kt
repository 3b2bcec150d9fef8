package com.yandex.passport.internal.ui.domik.suggestions

import android.view.View
import android.widget.ImageView
import com.yandex.passport.internal.network.requester.ImageLoadingClient

/** An account row's avatar and the view behind it, which carries the account's badge. */
@Suppress("unused")
internal class AvatarBinder(val avatar: ImageView, val backgroundView: View, val imageLoadingClient: ImageLoadingClient)
