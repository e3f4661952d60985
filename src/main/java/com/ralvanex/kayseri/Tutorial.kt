/*
 * Builds the four tutorial fragments once and serves them to a ViewPager through an inline
 * FragmentPagerAdapter that returns them by position.
 */
package com.ralvanex.kayseri

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Hosts the four tutorial pages as swipeable pages. A page's close label finishes this activity.
 */
class Tutorial : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tutorial)
        // Created once per activity; getItem hands back these same instances, and under
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
        val pages = listOf<Fragment>(
            Tutorial01.newInstance("1"), Tutorial02.newInstance("2"),
            Tutorial03.newInstance("3"), Tutorial04.newInstance("4")
        )
        findViewById<ViewPager>(R.id.tutorial_pager).adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment = pages[position]
                override fun getCount(): Int = pages.size
            }
    }
}
