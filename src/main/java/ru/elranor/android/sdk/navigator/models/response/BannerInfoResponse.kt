/*
 * Holds banner details read from JSON by Gson; every property is nullable, and Serializable allows
 * Java serialization of the whole value.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.BannerItem

import com.google.gson.annotations.SerializedName as JsonName

data class BannerInfoResponse(
    val bannerId: String?,
    val banner: BannerItem?,
    val description: String?,
    val subscription: String?,
    val mapButtonInfo: MapButtonInfo?,
    val offers: List<BannerOffer>?,
    val userNotification: BannerUserNotification?,

    val mainScreenPromo: MainScreenPromo?,

    @JsonName("tipsBanner")
    val deferredTips: DeferredTips?,

    @JsonName("object3dInMap")
    val imageObject: BannerImageObject?,
    val introScreen: IntroScreenConfig? = null

) : Serializable
