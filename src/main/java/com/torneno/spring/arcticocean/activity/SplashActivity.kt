/*
 * Drives a progress bar from SplashViewModel's LiveData, whose value pairs a progress number with
 * a done flag. The view model outlives a rotation, so a recreated activity just observes the
 * progress already running. When done, AdManager.show runs the finishing step either at once or
 * after the ad closes.
 */
package com.torneno.spring.arcticocean.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.ads.manager.AdManager
import app.ads.placement.AdPlacement
import app.lifecycle.SceneTransition
import com.oceannningt.vpn.app.sss.R
import com.torneno.spring.arcticocean.viewmodel.SplashViewModel

/**
 * The launcher, shown again on each return to the foreground. When the progress ends it shows
 * the LoadingI interstitial, then opens MainActivity unless one exists already, and finishes.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val progressBar = findViewById<ProgressBar>(R.id.pb_progress)
        val viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        viewModel.progressLiveData.observe(this) { (value, done) ->
            progressBar.progress = value
            if (done) {
                // The ad comes from InterAd's cache and is counted against the LoadingI scene.
                AdManager.show(AdPlacement.InterAd, AdPlacement.LoadingI, this) {
                    if (!SceneTransition.mainActivityCreated) {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                    finish()
                }
            }
        }
        // For example, after a rotation at progress 60 while animating, start is not called a
        // second time.
        if (!viewModel.isAnimating && viewModel.progress < 100) {
            viewModel.start()
        }
    }
}
