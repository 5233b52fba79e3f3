package common

import android.view.View
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2

/** The views of the onboarding screen (layout ko_activity_onboarding). */
class OnboardingBinding(
    val root: View,
    val pager: ViewPager2,
    val btnNext: Button,
    val btnBack: Button
)
