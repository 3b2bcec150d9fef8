/*
 * Registers the payment dependencies in the scope qualified by PlusPayPaymentActivity, so their
 * instances live and die with that scope. Eleven definitions are scoped, created on first lookup
 * and then reused within the scope, while the view model is a factory definition built anew each
 * time. Two definitions also index a secondary type so that one instance answers two lookups.
 * Instances are created only when requested, so the order of registration does not limit the order
 * in which dependencies resolve each other.
 */
package com.yandex.plus.pay.ui.core.internal.di

import co0.CardSelectionAdapter
import com.android.billingclient.api.a_2
import com.yandex.plus.pay.ui.core.internal.feature.card.domain.PaymentCardSelectorImpl
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.PlusPayPaymentActivity
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.PlusPayPaymentViewModel
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.InAppUIPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.NativeUIPaymentInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.option.domain.PurchaseOptionPaymentCardSelectorAdapter
import ku0.FactoryInstanceFactory
import ln0.ContextInteractor
import mu0.Module
import n9.NavigationHolder
import n9.NavigatorHolder
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.ScopedInstanceFactory
import ou0.Qualifier
import ou0.TypeQualifier
import com.yandex.bank.core.utils.outcome.PaymentKitStateProvider
import com.yandex.bank.core.utils.outcome.PlusPayPaymentCoordinator
import so0.PaymentSessionHolder
import xn0.ContextHolder
import xn0.ContextualInteractor
import kotlin.reflect.KClass

internal object PaymentModuleDefinition : Function1<Module, Unit> {
    override fun invoke(scopeDSL: Module) {
        // All definitions below live in the scope of the payment activity
        val scopeQualifier = TypeQualifier(PlusPayPaymentActivity::class)
        // Every definition below takes scopeDefinitions.a, cast to Qualifier, as its scope
        // qualifier and is indexed into scopeDefinitions.b, cast to Module.
        val scopeDefinitions = a_2(scopeQualifier, scopeDSL)
        val kind = Kind.Scoped
        // Definitions that add no secondary type keep this empty list, so they answer only lookups
        // of their primary type.
        val noSecondaryTypes = emptyList<KClass<*>>()

        // NavigationHolder has to be registered in this scope, because the navigator holder and
        // the kit state both read from it.
        val navigationHolderDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, NavigationHolder::class, null, NavigationHolderFactory, kind, noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(navigationHolderDefinition))

        val navigatorHolderDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, NavigatorHolder::class, null, NavigatorHolderFactory, kind, noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(navigatorHolderDefinition))

        // Registered under PaymentKitStateProvider rather than PaymentKitState, so lookups must
        // ask for the provider type, as the view model factory does.
        val paymentKitStateDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, PaymentKitStateProvider::class, null, PaymentKitStateFactory, kind,
            noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(paymentKitStateDefinition))

        val contextHolderDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, ContextHolder::class, null, ContextHolderFactory, kind, noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(contextHolderDefinition))

        val contextualInteractorModule = scopeDefinitions.b as Module
        val contextualInteractorDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, ContextualInteractor::class, null, ContextualInteractorFactory, kind,
            noSecondaryTypes
        )
        val contextualInteractorFactory = ScopedInstanceFactory(contextualInteractorDefinition)
        val contextualInteractorBean = contextualInteractorFactory.beanDefinition
        // The secondary type has to be added before indexSecondaryTypes runs, because indexing
        // reads the list at that moment; if it were added later, ContextInteractor lookups would
        // not reach this instance.
        contextualInteractorBean.secondaryTypes = contextualInteractorBean.secondaryTypes + ContextInteractor::class
        contextualInteractorModule.indexPrimaryType(contextualInteractorFactory)
        // After both index calls, ContextualInteractor and ContextInteractor lookups return the
        // same scoped instance.
        contextualInteractorModule.indexSecondaryTypes(contextualInteractorFactory)

        val cardSelectorModule = scopeDefinitions.b as Module
        val cardSelectorDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, PaymentCardSelectorImpl::class, null, PaymentCardSelectorFactory, kind,
            noSecondaryTypes
        )
        val cardSelectorFactory = ScopedInstanceFactory(cardSelectorDefinition)
        val cardSelectorBean = cardSelectorFactory.beanDefinition
        // Adds CardSelectionAdapter so that the purchase option adapter factory, which resolves
        // that type, receives this PaymentCardSelectorImpl.
        cardSelectorBean.secondaryTypes = cardSelectorBean.secondaryTypes + CardSelectionAdapter::class
        cardSelectorModule.indexPrimaryType(cardSelectorFactory)
        cardSelectorModule.indexSecondaryTypes(cardSelectorFactory)

        // Depends on the card selector above through its CardSelectionAdapter key, and also on the
        // analytics tracker and the context holder.
        val cardSelectorAdapterDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, PurchaseOptionPaymentCardSelectorAdapter::class, null,
            PurchaseOptionCardSelectorAdapterFactory, kind, noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(cardSelectorAdapterDefinition))

        // The native and in-app interactors are separate scoped definitions, and the coordinator
        // takes one of each.
        val nativeUIDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, NativeUIPaymentInteractor::class, null, NativeUIPaymentInteractorFactory,
            kind, noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(nativeUIDefinition))

        val inAppUIDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, InAppUIPaymentInteractor::class, null, InAppUIPaymentInteractorFactory,
            kind, noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(inAppUIDefinition))

        val paymentSessionHolderDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, PaymentSessionHolder::class, null, PaymentSessionHolderFactory, kind,
            noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(paymentSessionHolderDefinition))

        // Registered as PlusPayPaymentCoordinator, which is the type the view model factory
        // requests.
        val paymentCoordinatorDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, PlusPayPaymentCoordinator::class, null, PaymentCoordinatorFactory, kind,
            noSecondaryTypes
        )
        (scopeDefinitions.b as Module).indexPrimaryType(ScopedInstanceFactory(paymentCoordinatorDefinition))

        // The view model is created anew on every request
        val viewModelModule = scopeDefinitions.b as Module
        // Kind.Factory together with the FactoryInstanceFactory below means no instance is kept;
        // each get in the scope calls PaymentViewModelFactory again with its own parameters.
        val paymentViewModelDefinition = BeanDefinition(
            scopeDefinitions.a as Qualifier, PlusPayPaymentViewModel::class, null, PaymentViewModelFactory,
            Kind.Factory, noSecondaryTypes
        )
        viewModelModule.indexPrimaryType(FactoryInstanceFactory(paymentViewModelDefinition))

        // Records the activity qualifier in the module's declared scopes after all definitions
        // have been indexed.
        scopeDSL.scopes.add(scopeQualifier)
    }
}
