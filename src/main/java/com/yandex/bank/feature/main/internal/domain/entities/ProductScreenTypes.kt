package com.yandex.bank.feature.main.internal.domain.entities

/** What a products screen tooltip points at. */
internal enum class ProductTooltipType { QR_PAYMENT }

/** What a products screen onboarding introduces. */
internal enum class ProductOnboardingType { QR_PAYMENT }
