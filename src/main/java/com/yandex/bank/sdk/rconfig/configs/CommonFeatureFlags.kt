/*
 * Builds the remote settings the SDK reads. commonFeatureFlag wraps an on/off value in
 * CommonFeatureFlag and passes it to dataFlag. dataFlag pairs the key with the Moshi parameterized
 * type CommonExperiment<T> and a default CommonExperiment that holds the given value and apply
 * type. dataFlag is inline with a reified T, so T comes from the call site, and the type records
 * only T's class, which matches the default's class. CommonFeatureFlags then gives one on/off flag
 * per key, each created once, when the object is first used.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.Types
import com.yandex.bank.sdk.rconfig.CommonExperiment
import com.yandex.bank.sdk.rconfig.ExperimentApplyType
import experiments.ExperimentFlag

/**
 * An on/off remote setting under [key], off until the config says otherwise.
 */
internal fun commonFeatureFlag(
    key: String,
    enabled: Boolean = false,
    applyType: ExperimentApplyType = ExperimentApplyType.LATEST
): ExperimentFlag<CommonExperiment<CommonFeatureFlag>> =
    dataFlag(key, CommonFeatureFlag(enabled), applyType)

/**
 * A remote setting under [key] whose value is a [T], [default] until the config says otherwise.
 */
internal inline fun <reified T : Any> dataFlag(
    key: String,
    default: T,
    applyType: ExperimentApplyType = ExperimentApplyType.LATEST
): ExperimentFlag<CommonExperiment<T>> = ExperimentFlag(
    key = key,
    type = Types.newParameterizedType(CommonExperiment::class.java, T::class.java),
    defaultValue = CommonExperiment(default, applyType)
)

/**
 * The SDK's on/off features, each under its own key.
 */
object CommonFeatureFlags {
    // Every flag in this object takes commonFeatureFlag's defaults: off, applied with
    // ExperimentApplyType.LATEST. To change one, pass enabled or applyType at its call.
    val primary = commonFeatureFlag("bank_feature_primary")
    val secondary = commonFeatureFlag("bank_feature_secondary")
    val tertiary = commonFeatureFlag("bank_feature_tertiary")
    val quaternary = commonFeatureFlag("bank_feature_quaternary")

    // Each key is bank_feature_ followed by the property's name. This group follows the same
    // pattern as the one above.
    val alpha = commonFeatureFlag("bank_feature_alpha")
    val bravo = commonFeatureFlag("bank_feature_bravo")
    val charlie = commonFeatureFlag("bank_feature_charlie")
    val delta = commonFeatureFlag("bank_feature_delta")
    val echo = commonFeatureFlag("bank_feature_echo")
    val foxtrot = commonFeatureFlag("bank_feature_foxtrot")
    val golf = commonFeatureFlag("bank_feature_golf")
    val hotel = commonFeatureFlag("bank_feature_hotel")
    val india = commonFeatureFlag("bank_feature_india")
    val juliett = commonFeatureFlag("bank_feature_juliett")
    val kilo = commonFeatureFlag("bank_feature_kilo")
    val lima = commonFeatureFlag("bank_feature_lima")
    val mike = commonFeatureFlag("bank_feature_mike")
    val november = commonFeatureFlag("bank_feature_november")
    val oscar = commonFeatureFlag("bank_feature_oscar")
    val papa = commonFeatureFlag("bank_feature_papa")
    val quebec = commonFeatureFlag("bank_feature_quebec")
    val romeo = commonFeatureFlag("bank_feature_romeo")
    val sierra = commonFeatureFlag("bank_feature_sierra")
    val tango = commonFeatureFlag("bank_feature_tango")
    val uniform = commonFeatureFlag("bank_feature_uniform")
    val victor = commonFeatureFlag("bank_feature_victor")
    val whiskey = commonFeatureFlag("bank_feature_whiskey")
    val xray = commonFeatureFlag("bank_feature_xray")
    val yankee = commonFeatureFlag("bank_feature_yankee")
    val zulu = commonFeatureFlag("bank_feature_zulu")

    // Same pattern as above: the key is the property's name after bank_feature_, and the flag is
    // off until the config turns it on.
    val beta = commonFeatureFlag("bank_feature_beta")
    val gamma = commonFeatureFlag("bank_feature_gamma")
    val epsilon = commonFeatureFlag("bank_feature_epsilon")
    val zeta = commonFeatureFlag("bank_feature_zeta")
    val eta = commonFeatureFlag("bank_feature_eta")
    val theta = commonFeatureFlag("bank_feature_theta")
    val iota = commonFeatureFlag("bank_feature_iota")
    val kappa = commonFeatureFlag("bank_feature_kappa")
    val lambda = commonFeatureFlag("bank_feature_lambda")
    val mu = commonFeatureFlag("bank_feature_mu")
    val nu = commonFeatureFlag("bank_feature_nu")
    val xi = commonFeatureFlag("bank_feature_xi")
    val omicron = commonFeatureFlag("bank_feature_omicron")
    val pi = commonFeatureFlag("bank_feature_pi")
    val rho = commonFeatureFlag("bank_feature_rho")
    val sigma = commonFeatureFlag("bank_feature_sigma")
    val tau = commonFeatureFlag("bank_feature_tau")
    val upsilon = commonFeatureFlag("bank_feature_upsilon")
    val phi = commonFeatureFlag("bank_feature_phi")
    val chi = commonFeatureFlag("bank_feature_chi")
    val psi = commonFeatureFlag("bank_feature_psi")
    val omega = commonFeatureFlag("bank_feature_omega")

    // The last group follows the same rule: off by default, with the key made from the property's
    // name.
    val mercury = commonFeatureFlag("bank_feature_mercury")
    val venus = commonFeatureFlag("bank_feature_venus")
    val earth = commonFeatureFlag("bank_feature_earth")
    val mars = commonFeatureFlag("bank_feature_mars")
    val jupiter = commonFeatureFlag("bank_feature_jupiter")
    val saturn = commonFeatureFlag("bank_feature_saturn")
    val uranus = commonFeatureFlag("bank_feature_uranus")
    val neptune = commonFeatureFlag("bank_feature_neptune")
    val pluto = commonFeatureFlag("bank_feature_pluto")
    val moon = commonFeatureFlag("bank_feature_moon")
}
