package com.yandex.plus.pay.internal.network.dto

/** The user's family group as the backend sends it; nothing reads its fields. */
internal class FamilyInfoDto
