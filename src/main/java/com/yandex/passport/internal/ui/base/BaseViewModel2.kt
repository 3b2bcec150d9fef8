package com.yandex.passport.internal.ui.base

import com.yandex.passport.internal.ui.domik.base.BaseDomikViewModel

/** A screen's model, as the screens' factories name its type: the sign-in screens' model. */
typealias BaseViewModel2 = BaseDomikViewModel

/** The plain screens' model (OpenWith): the same model. */
typealias BaseViewModel = BaseDomikViewModel
