package repository

import model.LinkScreen

/** The backend's screens that offer to link the user's partner accounts. */
interface PartnerAccountRepository {
    /** The link screens of the options [offerIds] names, linked or not. */
    suspend fun getLinkScreens(offerIds: List<String>): List<LinkScreen>
}
