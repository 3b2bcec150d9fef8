/*
 * Declares suspending calls for the pages shown after a purchase: collecting contacts and the
 * family invite.
 */
package contacts

import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsParams
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult

/** The contacts-collection page after a purchase. */
interface ContactsApi {
    suspend fun getWebCollectContacts(params: PlusPayWebCollectContactsParams): PlusPayWebCollectContactsResult
}

/**
 * A single-method interface, so it can be made from a lambda.
 */
fun interface CollectContactsInteractor {
    suspend fun getWebCollectContacts(params: PlusPayWebCollectContactsParams): PlusPayWebCollectContactsResult
}

/**
 * Gives the family invite page's result.
 */
fun interface FamilyInviteInteractor {
    suspend fun getFamilyInviteWebUrl(): PlusPayWebFamilyInviteResult
}
