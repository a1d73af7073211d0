/*
 * Mirrors each integer animator frame into SplashViewModel progress and posts it with false.
 */
package app.vpn.viewmodel

import android.animation.ValueAnimator
import com.torneno.spring.arcticocean.viewmodel.SplashViewModel

class SplashProgressListenerC(
    private val viewModel: SplashViewModel
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // While isAnimating is false frames are skipped; a non-Int animatedValue fails the cast.
        if (!viewModel.isAnimating) return
        val v = animation.animatedValue as Int
        viewModel.progress = v
        viewModel.progressLiveData.postValue(Pair(Integer.valueOf(v), false))
    }
}
