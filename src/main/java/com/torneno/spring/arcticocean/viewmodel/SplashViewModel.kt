/*
 * Drives the splash progress bar. An animator moves progress toward 100 over MAX_WAIT ms while a
 * coroutine waits for the InterAd load. When the load ends or the wait times out, whichever comes
 * first, the coroutine stops the animator, sets progress to 100 and posts (100, true) once.
 * isAnimating is true from start until that point.
 */
package com.torneno.spring.arcticocean.viewmodel

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ads.manager.AdManager
import app.ads.placement.AdPlacement
import app.vpn.viewmodel.SplashProgressListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The splash progress: it runs towards 100 while the interstitial for LoadingI loads, for at most
 * MAX_WAIT ms, then posts (100, true).
 */
class SplashViewModel : ViewModel() {

    var isAnimating = false
    var progress = 0
    val progressLiveData = MutableLiveData<Pair<Int, Boolean>>()
    private var animator: ValueAnimator? = null

    fun start() {
        isAnimating = true
        // The animation runs from the current progress value rather than from 0.
        animator = ValueAnimator.ofInt(progress, 100).apply {
            duration = MAX_WAIT
            interpolator = LinearInterpolator()
            addUpdateListener(SplashProgressListener(this@SplashViewModel))
            start()
        }
        viewModelScope.launch {
            // withTimeoutOrNull cancels the wait after MAX_WAIT ms and returns null instead of
            // throwing. The lines below therefore run both when the load finishes and when it
            // times out.
            withTimeoutOrNull(MAX_WAIT) {
                AdManager.loadAd(AdPlacement.InterAd)
                // If loadJob is null, join is skipped and the block ends at once.
                AdPlacement.InterAd.loadJob?.join()
            }
            isAnimating = false
            animator?.cancel()
            progress = 100
            progressLiveData.postValue(Pair(100, true))
        }
    }

    override fun onCleared() {
        animator?.cancel()
    }

    companion object {
        /**
         * Both the animation length and the longest ad wait, in milliseconds: 10 seconds.
         */
        const val MAX_WAIT = 10_000L
    }
}
