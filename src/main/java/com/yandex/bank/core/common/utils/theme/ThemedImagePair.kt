package com.yandex.bank.core.common.utils.theme

import images.ImageModel

/** One image for the light theme and one for the dark. */
data class ThemedImagePair(val light: ImageModel, val dark: ImageModel)
