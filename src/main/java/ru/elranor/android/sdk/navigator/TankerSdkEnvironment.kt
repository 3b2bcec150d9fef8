package ru.elranor.android.sdk.navigator

import java.io.Serializable

/**
 * Окружения для SDK.
 */
public abstract class TankerSdkEnvironment(val url: String, val isBlackBox: Boolean) :
    Serializable {
    /**
     * Базовый URL с данными рабочего окружения.
     */
    public object Production : TankerSdkEnvironment("https://api.fuelservice.example", false)

    /**
     * Базовый URL с данными преПрода.
     */
    public object PreStable : TankerSdkEnvironment("https://prestable.fuelservice.example", false)

    /**
     * Базовый URL с данными тестового окружения.
     */
    public object Testing : TankerSdkEnvironment("https://test.fuelservice.example", false)

    /**
     * Окружение RitTesting с базовым URL рабочего окружения.
     */
    public object RitTesting : TankerSdkEnvironment("https://api.fuelservice.example", false)

    /**
     * Отладочное окружение с базовым URL тестового окружения.
     */
    public object Debug : TankerSdkEnvironment("https://test.fuelservice.example", true)

    /**
     * Кастомный URL, можно использовать, если нужно указать свой базовый URL.
     */
    public class Custom(url: String, isBlackBox: Boolean) : TankerSdkEnvironment(url, isBlackBox)

    /** True for the environments on the test backend (Testing, Debug and custom ones there). */
    fun isTesting(): Boolean = url == Testing.url
}
