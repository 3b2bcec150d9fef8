package cardentities

import com.yandex.bank.core.utils.text.Text

/** A claimed card's application. */
data class ActivationEntity(val applicationId: String?)

data class CreateApplicationEntity(val applicationId: String, val title: Text, val text: Text)

/** What the MirPay wallet needs to add the card. */
data class CardMirDataEntity(val cardData: String)

data class SamsungPayDataEntity(val payload: String)

/** What the card-activation screen says. */
data class CardActivationInfoEntity(val title: Text, val description: Text)
