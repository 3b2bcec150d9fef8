package family

import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult

/** The family-invite page after a family tariff is bought. */
interface PlusPayFamilyService {
    suspend fun getWebFamilyInvite(): PlusPayWebFamilyInviteResult
}
