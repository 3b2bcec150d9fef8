package loginproperties

import com.yandex.passport.api.PassportLoginProperties
import com.yandex.passport.internal.properties.LoginProperties

/** The SDK's own login properties of [properties]. */
fun toLoginProperties(properties: PassportLoginProperties): LoginProperties = LoginProperties.from(properties)
