package com.yandex.plus.pay.api.model

import java.util.Date

/** The user's subscription status: their [features] (each until its end) and their role in a family subscription. */
public data class PlusPayUserStatus(
    val uid: Long,
    val login: String?,
    val familyRole: FamilyRole?,
    val features: List<Feature>,
) {
    /** Whether one of the user's features is Plus itself. */
    fun hasPlus(): Boolean = features.any { it.feature == PLUS_FEATURE }

    private companion object {
        const val PLUS_FEATURE = "basic-plus"
    }
}

/** A paid [feature] the user has until [end]. */
public data class Feature(val end: Date, val feature: String)

public enum class FamilyRole { PARENT, CHILD, NONE }

/** What the backend tells about the user besides the status. */
public class PlusPayUserInfo
