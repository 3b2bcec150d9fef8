/*
 * Registers the payment UI's dependency definitions into the module passed to invoke, all under
 * one shared qualifier. Singleton-kind definitions go through InstanceResolver.createSingleFactory
 * and reach module.c only when module.a is true. Factory-kind definitions are wrapped with ku0.a_2
 * and handed to module.a. The user state provider and the navigator are also bound under an
 * interface type and are registered by a different path. The providers are only stored in
 * definitions here, and none of them is invoked during registration.
 */
package com.yandex.plus.pay.ui.core.internal.di

import account.AccountStateProvider
import card.PaymentCardSource
import com.yandex.plus.pay.ui.core.PlusPayUI
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import com.yandex.plus.pay.ui.core.internal.common.PlusPayUserStateProviderImpl
import com.yandex.plus.pay.ui.core.internal.utils.PaymentActivityResultManager
import component.PlusPaySdkComponent
import kotlin.reflect.KClass
import mapper.PaymentMapper
import mu0.a_2
import navigation.Navigator
import navigationimpl.NavigatorImpl
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import ou0.b_2
import payment.PaymentInteractor
import sdkservice.SdkService
import snackbar.SnackbarPresenter
import unnamed.InstanceResolver
import unnamed.PayUIEvgenAnalytics
import unnamed.PaymentAnalyticsSource
import userstate.PlusPayUserStateProvider
import com.yandex.plus.core.utils.SslErrorResolver
import web.WebComponent

/**
 * Acts as a module body: invoke receives the target module and adds seventeen definitions, ten of
 * Singleton kind and seven of Factory kind.
 */
internal object PlusPayKoinModulesSdkModule1 : Function1<a_2, Unit> {
    override fun invoke(module: a_2) {
        val provideSdkComponent = PlusPayKoinModulesSdkModule1_1
        // The same value fills the first BeanDefinition argument of all seventeen definitions, and
        // the third argument is null in each, so within this module a binding is told apart by its
        // class alone.
        val qualifier: b_2 = pu0.a_2.f
        val kind = Kind.Singleton
        // One empty list is the starting secondary-type list for every definition. The two places
        // that add an interface type use `+`, which builds a new list rather than changing this
        // one.
        val secondaryTypes = emptyList<KClass<*>>()
        val sdkComponentDefinition = BeanDefinition(qualifier, PlusPaySdkComponent::class, null, provideSdkComponent, kind, secondaryTypes)
        val sdkComponentFactory = InstanceResolver.createSingleFactory(sdkComponentDefinition, module)
        if (module.a) {
            module.c(sdkComponentFactory)
        }
        val provideResultManager = PlusPayKoinModulesSdkModule1_2
        val resultManagerDefinition = BeanDefinition(qualifier, PaymentActivityResultManager::class, null, provideResultManager, kind, secondaryTypes)
        val resultManagerFactory = InstanceResolver.createSingleFactory(resultManagerDefinition, module)
        if (module.a) {
            module.c(resultManagerFactory)
        }
        val provideCallback = PlusPayKoinModulesSdkModule1_3
        // Function2::class carries no type arguments, so this singleton is bound to the raw
        // Function2 type, and any other Function2 registered under the same qualifier would target
        // the same binding.
        val callbackDefinition = BeanDefinition(qualifier, Function2::class, null, provideCallback, kind, secondaryTypes)
        val callbackFactory = InstanceResolver.createSingleFactory(callbackDefinition, module)
        if (module.a) {
            module.c(callbackFactory)
        }
        val provideSdkService = PlusPayKoinModulesSdkModule1_4
        val sdkServiceDefinition = BeanDefinition(qualifier, SdkService::class, null, provideSdkService, kind, secondaryTypes)
        val sdkServiceFactory = InstanceResolver.createSingleFactory(sdkServiceDefinition, module)
        if (module.a) {
            module.c(sdkServiceFactory)
        }
        val provideWebComponent = PlusPayKoinModulesSdkModule1_5
        val webComponentDefinition = BeanDefinition(qualifier, WebComponent::class, null, provideWebComponent, kind, secondaryTypes)
        val webComponentFactory = InstanceResolver.createSingleFactory(webComponentDefinition, module)
        if (module.a) {
            module.c(webComponentFactory)
        }
        val provideInteractor = PlusPayKoinModulesSdkModule1_6
        val interactorDefinition = BeanDefinition(qualifier, PaymentInteractor::class, null, provideInteractor, kind, secondaryTypes)
        val interactorFactory = InstanceResolver.createSingleFactory(interactorDefinition, module)
        if (module.a) {
            module.c(interactorFactory)
        }
        val provideTracker = PlusPayKoinModulesSdkModule1_7
        val trackerDefinition = BeanDefinition(qualifier, PaymentAnalyticsTracker::class, null, provideTracker, kind, secondaryTypes)
        val trackerFactory = InstanceResolver.createSingleFactory(trackerDefinition, module)
        if (module.a) {
            module.c(trackerFactory)
        }
        val provideEvgenAnalytics = PlusPayKoinModulesSdkModule1_8
        // From here on, Factory kind is used for the definitions wrapped by ku0.a_2. In Koin
        // terms, each resolution of such a type builds a new instance instead of reusing one.
        val factoryKind = Kind.Factory
        val evgenAnalyticsDefinition = BeanDefinition(qualifier, PayUIEvgenAnalytics::class, null, provideEvgenAnalytics, factoryKind, secondaryTypes)
        module.a(ku0.a_2(evgenAnalyticsDefinition))
        val provideCardSource = PlusPayKoinModulesSdkModule1_9
        val cardSourceDefinition = BeanDefinition(qualifier, PaymentCardSource::class, null, provideCardSource, factoryKind, secondaryTypes)
        module.a(ku0.a_2(cardSourceDefinition))
        val provideAnalyticsSource = PlusPayKoinModulesSdkModule1_10
        val analyticsSourceDefinition = BeanDefinition(qualifier, PaymentAnalyticsSource::class, null, provideAnalyticsSource, factoryKind, secondaryTypes)
        module.a(ku0.a_2(analyticsSourceDefinition))
        val provideAccountState = PlusPayKoinModulesSdkModule1_11
        val accountStateDefinition = BeanDefinition(qualifier, AccountStateProvider::class, null, provideAccountState, factoryKind, secondaryTypes)
        module.a(ku0.a_2(accountStateDefinition))
        // The user state provider is a Singleton-kind definition, but it is not built through
        // InstanceResolver. A Koin SingleInstanceFactory is made directly, and its definition
        // gains the PlusPayUserStateProvider type before registration.
        val provideUserStateProvider = PlusPayKoinModulesSdkModule1InvokeSingleOf1()
        val userStateProviderDefinition = BeanDefinition(qualifier, PlusPayUserStateProviderImpl::class, null, provideUserStateProvider, kind, secondaryTypes)
        val userStateProviderFactory: ku0.c_2<*> = SingleInstanceFactory(userStateProviderDefinition)
        val userStateProviderBean = userStateProviderFactory.a
        // Also bind the implementation under its interface type
        userStateProviderBean.f = userStateProviderBean.f + PlusPayUserStateProvider::class
        // Unlike the other singletons, this factory goes to both module.a and module.b with no
        // module.a check, so module.c is not called for it here.
        module.a(userStateProviderFactory)
        module.b(userStateProviderFactory)
        val provideMapper = PlusPayKoinModulesSdkModule1InvokeFactoryOf1()
        val mapperDefinition = BeanDefinition(qualifier, PaymentMapper::class, null, provideMapper, factoryKind, secondaryTypes)
        module.a(ku0.a_2(mapperDefinition))
        val provideSnackbar = PlusPayKoinModulesSdkModule1_15
        val snackbarDefinition = BeanDefinition(qualifier, SnackbarPresenter::class, null, provideSnackbar, kind, secondaryTypes)
        val snackbarFactory = InstanceResolver.createSingleFactory(snackbarDefinition, module)
        if (module.a) {
            module.c(snackbarFactory)
        }
        val provideSslErrorResolver = PlusPayKoinModulesSdkModule1_16
        val sslErrorResolverDefinition = BeanDefinition(qualifier, SslErrorResolver::class, null, provideSslErrorResolver, factoryKind, secondaryTypes)
        module.a(ku0.a_2(sslErrorResolverDefinition))
        // The navigator follows the user state provider's pattern but with Factory kind: its
        // factory comes from ku0.a_2, the Navigator interface is appended, and the factory goes to
        // both module.a and module.b.
        val provideNavigator = PlusPayKoinModulesSdkModule1InvokeFactoryOf2()
        val navigatorDefinition = BeanDefinition(qualifier, NavigatorImpl::class, null, provideNavigator, factoryKind, secondaryTypes)
        val navigatorFactory: ku0.c_2<*> = ku0.a_2(navigatorDefinition)
        val navigatorBean = navigatorFactory.a
        // Also bind the implementation under its interface type
        navigatorBean.f = navigatorBean.f + Navigator::class
        module.a(navigatorFactory)
        module.b(navigatorFactory)
        val providePlusPayUI = PlusPayKoinModulesSdkModule1_19
        val plusPayUIDefinition = BeanDefinition(qualifier, PlusPayUI::class, null, providePlusPayUI, kind, secondaryTypes)
        val plusPayUIFactory = InstanceResolver.createSingleFactory(plusPayUIDefinition, module)
        if (module.a) {
            module.c(plusPayUIFactory)
        }
    }
}
