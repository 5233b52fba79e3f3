package app.dispatch

import android.widget.ImageView
import android.widget.TextView

/** The views of one onboarding page (layout ko_fragment_onboarding_page). */
class OnboardingPageBinding(
    val ivBottomR: ImageView,
    val ivCenterR: ImageView,
    val ivCenterS: ImageView,
    val ivEndS: ImageView,
    val ivStartS: ImageView,
    val ivTopR: ImageView,
    val subtitleText: TextView,
    val titleText: TextView
)
