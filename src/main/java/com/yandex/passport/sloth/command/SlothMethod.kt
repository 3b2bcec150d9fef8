package com.yandex.passport.sloth.command

/** The commands a sign-in web page sends the app; [methodName] is the message name the page uses. */
enum class SlothMethod(val methodName: String) {
    Stub("stub"),
    Ready("ready"),
    Close("close"),
    ChooseAccount("chooseAccount"),
    DeletedAccountAuth("deletedAccountAuth"),
    FinishWithUrl("finishWithUrl"),
    FinishWithItem("finishWithItem"),
    RequestPhoneNumberHint("requestPhoneNumberHint"),
    GetSms("getSms"),
    DebugOnlyGetVerificationHashForSms("debugOnlyGetVerificationHashForSms"),
    RequestLoginCredentials("requestLoginCredentials"),
    SaveLoginCredentials("saveLoginCredentials"),
    RequestMagicLinkParams("requestMagicLinkParams"),
    GetPhoneRegionCode("getPhoneRegionCode"),
    RequestSavedExperiments("requestSavedExperiments"),
    ShowDebugInfo("showDebugInfo"),
    SocialAuth("socialAuth"),
    SamlSsoAuth("samlSsoAuth"),
    SendMetrics("sendMetrics"),
    StorePhoneNumber("storePhoneNumber"),
    GetCustomEulaStrings("getCustomEulaStrings"),
    SetPopupSize("setPopupSize"),
    GetXTokenClientId("getXTokenClientId"),
    GetOtp("getOtp"),
    BeginChangePasswordFlow("beginChangePasswordFlow"),
    PrimaryActionTriggered("primaryActionTriggered");

    companion object {
        fun from(methodName: String): SlothMethod? = values().firstOrNull { it.methodName == methodName }
    }
}

/** A parsed command: its method, the page's request id to answer under, and its data. */
data class JsCommand<T>(val method: SlothMethod, val requestId: String, val data: T)
