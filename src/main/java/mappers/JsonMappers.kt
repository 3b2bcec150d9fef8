package mappers

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import org.json.JSONArray
import paymentmethods.PaymentMethodEntity
import org.json.JSONObject

/** The maps as a JSON array of objects, e.g. for an analytics parameter. */
fun List<Map<String, Any?>>.toJson(): String = JSONArray(map { JSONObject(it) }).toString()

/** The bank as the SBP method that pulls from the user's account there, shown as [title]. */
fun BankEntity.toSbpBank(title: String) = PaymentMethodEntity.SbpBank(bankId, bankId, this.title, null, title)
