package badgestate

import java.math.BigDecimal

/** The toolbar's Plus points badge: the points of a Plus user, else none. */
sealed interface BadgeState {
    data class Badge(val pointsCount: BigDecimal) : BadgeState
    object None : BadgeState
}
