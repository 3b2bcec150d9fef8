/*
 * Shows a tabbed pager: the constructor supplies the layout, onCreate attaches a
 * ConfigurationPagerAdapter to the ViewPager2 and a TabLayoutMediator keeps the TabLayout's tabs
 * in step with its pages.
 */
package com.yandex.plus.home.configuration.impl.presentation.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import b7.TabConfigurator
import be.ViewBindingDelegate
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import oi0.ConfigurationPagerAdapter
import ru.yandex.mobile.gasstations.R

internal class SdkConfigurationActivity : AppCompatActivity(R.layout.plus_sdk_config_activity) {

    /**
     * Views are looked up lazily, so they are only valid after super.onCreate has set the layout;
     * a wrong view type raises a RuntimeException naming the property.
     */
    private val tabLayout: TabLayout by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.tab_layout) as TabLayout
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    private val viewPager: ViewPager2 by ViewBindingDelegate { property ->
        try {
            findViewById<View>(R.id.view_pager) as ViewPager2
        } catch (e: ClassCastException) {
            throw RuntimeException("Invalid view binding (see cause) for $property", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewPager.adapter = ConfigurationPagerAdapter(this)

        // The adapter must be set first, since attach() fails on a pager without one.
        TabLayoutMediator(tabLayout, viewPager, TabConfigurator(this, 21))
            .attach()
    }
}
