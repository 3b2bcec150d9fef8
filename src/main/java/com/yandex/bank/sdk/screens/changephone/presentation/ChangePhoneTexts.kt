package com.yandex.bank.sdk.screens.changephone.presentation

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.dataFlag

/** The change-phone screens' texts: those the remote config sets (empty where it sets none), and the bundled ones. */
internal class ChangePhoneTexts(remoteConfig: RemoteConfig) {

    @JsonClass(generateAdapter = true)
    data class Texts(@Json(name = "change_phone_failed") val changePhoneFailed: String)

    val remoteTexts: Texts = remoteConfig.getExperiment(CHANGE_PHONE_TEXTS).data

    val defaultTexts = Texts(changePhoneFailed = "Не удалось сменить номер телефона. Попробуйте ещё раз или напишите в поддержку")

    private companion object {
        val CHANGE_PHONE_TEXTS = dataFlag("bank_change_phone_texts", Texts(changePhoneFailed = ""))
    }
}
