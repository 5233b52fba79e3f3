/*
 * Builds the onboarding screen by hand: it inflates the layout, wires the pager to its adapter and
 * keeps currentPage in step with the pager, so the navigation buttons can act on it.
 */
package ru.syronix.kinoscreen.ui.activities.onboarding

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import common.OnboardingBinding
import onboarding.OnboardingPagerAdapter
import onboarding.PageNavClickListener
import ru.syronix.kinoscreen.R

/**
 * The first-run onboarding: 7 pages with next and back buttons. Next on the last page stores
 * settings/first_run = false and finishes with RESULT_OK (PageNavClickListener).
 */
class OnboardingActivity : BaseActivity() {

    lateinit var adapter: OnboardingPagerAdapter

    /** The page the pager shows. */
    var currentPage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; its views are looked up once for the binding.
        val root = layoutInflater.inflate(R.layout.ko_activity_onboarding, null)
        setContentView(root)
        val binding = OnboardingBinding(
            root, root.findViewById(R.id.pager), root.findViewById(R.id.btnNext), root.findViewById(R.id.btnBack)
        )
        adapter = OnboardingPagerAdapter(this)
        binding.pager.adapter = adapter
        // currentPage follows both swipes and page changes made in code, because onPageSelected
        // fires for both.
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })
        // One listener class serves both buttons: kind 0 is next and kind 1 is back.
        binding.btnNext.setOnClickListener(PageNavClickListener(this, binding, 0))
        binding.btnBack.setOnClickListener(PageNavClickListener(this, binding, 1))
    }
}
