/*
 * Lists the services a mission can belong to, each paired with the drawable resource used as its
 * icon. Callers read iconResId to show a service's icon, and the value is fixed per constant.
 */
package com.yandex.plus.home.missions.api

import androidx.annotation.DrawableRes
import ru.yandex.mobile.gasstations.R

enum class MissionService(@DrawableRes val iconResId: Int) {
    AFISHA(R.drawable.plus_sdk_service_afisha),
    BERU(R.drawable.plus_sdk_service_beru),
    DELIVERY(R.drawable.plus_sdk_service_delivery),
    DISK(R.drawable.plus_sdk_service_disk),
    DRIVE(R.drawable.plus_sdk_service_drive),
    EDA(R.drawable.plus_sdk_service_eda),
    EDADEAL(R.drawable.plus_sdk_service_edadeal),
    GO(R.drawable.plus_sdk_service_go),
    KINOPOISK(R.drawable.plus_sdk_service_kinopoisk),
    LAVKA(R.drawable.plus_sdk_service_lavka),
    MARKET(R.drawable.plus_sdk_service_market),
    MUSIC(R.drawable.plus_sdk_service_music),
    PLUS(R.drawable.plus_sdk_service_plus),
    TAXI(R.drawable.plus_sdk_service_taxi),
    TRAVEL(R.drawable.plus_sdk_service_travel),
    ZAPRAVKI(R.drawable.plus_sdk_service_zapravki);

    /**
     * The empty companion object lets extension functions be declared on MissionService.Companion.
     */
    companion object
}
