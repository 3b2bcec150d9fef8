package type

import com.apollographql.apollo.api.ScalarType

/** The schema's custom scalars; each is sent and read as the Kotlin class named here. */
public enum class CustomType(private val typeName: String, private val className: String) : ScalarType {
    LANGUAGEISO639SCALAR("LanguageISO639Scalar", "kotlin.Any"),
    OFFERNAMESCALAR("OfferNameScalar", "kotlin.Any"),
    URLSCALAR("UrlScalar", "kotlin.Any");

    override fun typeName(): String = typeName

    override fun className(): String = className
}
