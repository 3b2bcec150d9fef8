/*
 * A swipe-to-refresh container that inflates a coordinator layout with an app bar, a collapsing
 * toolbar, a toolbar and a recycler, and exposes them through a binding. Once that binding exists,
 * added children are routed by tag or type: the balance view and other children go into the
 * collapsing toolbar, and tagged children go into the toolbar. On each measure pass the balance
 * view's height is recomputed from the available height, the status bar, the toolbar dimension and
 * any footer found inside the balance view. Refresh stays disabled until a refresh listener is
 * set, and app bar scrolling starts blocked.
 */
package com.yandex.bank.widgets.common.dashboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import android.app.Activity
import android.content.ContextWrapper
import com.yandex.bank.core.utils.ext.view.addOffsetChangedListener
import com.yandex.bank.core.utils.ext.view.getDimen
import com.yandex.bank.core.utils.ext.view.isDisplayed
import com.yandex.bank.widgets.common.behaviors.BlockableAppBarLayoutBehavior
import com.yandex.bank.widgets.common.swiperefresh.CustomSwipeRefreshLayout

import androidx.viewbinding.ViewBindings

import ru.yandex.mobile.gasstations.R

import databinding.DashboardViewBinding

import insets.SystemBars
import insets.SystemBarsResolver

/**
 * Набор из CoordinatorLayout + AppBarLayout + RecyclerView + Toolbar, для баланса используется view по контракту
 * Таки контейнер для компоновки более сложных экранов банка основной задачей которой является
 * отображение и сворачивание шапки баланса (содержимое можно задать извне по контракту
 * [DashboardViewLayout.addView]) по скроллу контента внизу [RecyclerView] и предоставление интерфейса
 * для взаимодействия с [RecyclerView] (а также отслеживание скролла, [AppBarLayout])
 * Вся инициализация внутреннего состояния лежит либо на заполняющих компонент[RecyclerView], либо на
 * использующем.
 * Принимает по контракту одну из view с тегом [R.string.bank_sdk_tag_balance_view_container] либо отнаследованную
 * от [DashboardCollapsingBalanceView]
 * Чтобы добавить footer к cардам необходимо добавить их с тегом [R.string.bank_sdk_tag_dashboard_middle_container_footer]
 */
class DashboardViewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : CustomSwipeRefreshLayout(context, attrs) {

    /**
     * Assigned in init once all required views are found; addView checks whether it is initialized
     * to tell the layout's own inflated root apart from children added later.
     */
    lateinit var binding: DashboardViewBinding
        private set

    lateinit var appBarLayout: AppBarLayout
        private set
    lateinit var recycler: RecyclerView
        private set
    /**
     * Both are set only when a balance child is added; a non-null middleFooterView makes onMeasure
     * measure the balance view and add the footer to its height.
     */
    private var balanceView: View? = null
    private var middleFooterView: View? = null

    init {
        val view = LayoutInflater.from(context).inflate(
            R.layout.bank_sdk_dashboard_view,
            this,
            false
        )
        // Binding is still uninitialized here, so this call goes to the superclass and the root
        // sits directly in this layout.
        addView(view)
        // Привязка разметки: каждая обязательная view ищется по id
        val appBar = ViewBindings.findChildViewById(view, R.id.appBarLayout) as AppBarLayout?
            ?: throw missingViewException(view, R.id.appBarLayout)
        val collapsingToolbar =
            ViewBindings.findChildViewById(view, R.id.collapsingToolbar) as CollapsingToolbarLayout?
                ?: throw missingViewException(view, R.id.collapsingToolbar)
        // The layout root must be a CoordinatorLayout or this cast throws.
        val rootLayout = view as CoordinatorLayout
        val toolbar = ViewBindings.findChildViewById(view, R.id.dashboardViewToolbar) as Toolbar?
            ?: throw missingViewException(view, R.id.dashboardViewToolbar)
        val recyclerView = ViewBindings.findChildViewById(view, R.id.recycler) as RecyclerView?
            ?: throw missingViewException(view, R.id.recycler)
        binding = DashboardViewBinding(rootLayout, appBar, collapsingToolbar, toolbar, recyclerView)
        appBarLayout = appBar
        recycler = recyclerView
        // Refresh gestures stay off until setOnRefreshListener turns them on.
        isEnabled = false
        setAppBarScrollEnabled(false)
    }

    private fun missingViewException(view: View, id: Int) =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    /**
     * A null child has a null tag and a null context, so the first condition compares null with
     * null and matches; the inner null check then drops it without adding anything.
     */
    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        if (::binding.isInitialized) {
            when {
                child?.tag == child?.context?.let {
                    it.getString(R.string.bank_sdk_tag_balance_view_container)
                } ||
                    child is DashboardCollapsingBalanceView -> {
                    if (child != null) {
                        balanceView = child
                        binding.collapsingToolbar.addView(child, params)
                        // findViewWithTag also checks the balance view itself, so the footer can
                        // be the balance view or any of its descendants; it stays null when no
                        // view has the tag.
                        middleFooterView =
                            child.findViewWithTag(
                                context.getString(R.string.bank_sdk_tag_dashboard_middle_container_footer)
                            )
                    }
                }
                child?.tag == context.getString(R.string.bank_sdk_tag_dashboard_toolbar) -> {
                    binding.dashboardViewToolbar.addView(child, params)
                }
                else -> {
                    binding.collapsingToolbar.addView(child, params)
                }
            }
        } else
            super.addView(child, params)
    }

    /**
     * Возвращает, отображается ли список или шапка
     */
    fun hasVisibleContent() = binding.recycler.isDisplayed() || binding.appBarLayout.isDisplayed()

    /**
     * Does nothing unless the app bar's params are CoordinatorLayout params with a
     * BlockableAppBarLayoutBehavior; the behavior's block flag is the inverse of enabled.
     */
    fun setAppBarScrollEnabled(enabled: Boolean) {
        (binding.appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams)?.let {
            (it.behavior as? BlockableAppBarLayoutBehavior)?.isNeedToBlock = !enabled
        }
    }

    /**
     * Рассчитывает высоту контейнера баланса перед измерением
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Unwraps ContextWrapper base contexts until an Activity appears; with none, the status
        // bar height stays 0.
        val activity = context?.let { generateSequence(it) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } as Activity? }
        val statusBar = activity?.let { SystemBarsResolver.resolve(it) }
        val statusBarHeight = (statusBar as? SystemBars.State.Visible)?.height ?: 0

        var cardsFooterHeight = 0
        if (middleFooterView != null) {
            // The balance view is measured first so that the footer inside it has a measured
            // height to read.
            measureChild(balanceView, widthMeasureSpec, heightMeasureSpec)
            val cardsFooterMargin = (middleFooterView?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            cardsFooterHeight = (middleFooterView?.measuredHeight ?: 0) + cardsFooterMargin
        }
        // Четверть доступной высоты плюс тулбар и footer карт
        val balanceContainerHeight = (specHeight + statusBarHeight) * 0.25F +
            getDimen(R.dimen.bank_sdk_toolbar_height) + cardsFooterHeight
        balanceView?.run {
            val params = layoutParams
            with(params) {
                // An odd result is rounded down to even, so 677 becomes 676.
                height = balanceContainerHeight.toInt().let {
                    if (it % 2 != 0) {
                        it - 1
                    } else {
                        it
                    }
                }
            }
            layoutParams = params
        }

        // The new height is written into the balance view's params before the superclass measures
        // children, so it applies in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        isEnabled = true
        super.setOnRefreshListener(listener)
    }

    fun addAppBarOffsetListener(listener: AppBarLayout.OnOffsetChangedListener?) {
        binding.appBarLayout.addOffsetChangedListener(listener)
    }
}
