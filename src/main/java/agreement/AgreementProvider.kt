package agreement

import com.yandex.bank.sdk.network.dto.AgreementDto

/** The user's default agreement (account), which the transactions interactors list the transactions of. */
internal interface AgreementProvider {
    suspend fun getAgreement(): Result<AgreementDto>
}
