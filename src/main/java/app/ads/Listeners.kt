/*
 * Small named callbacks that screens attach to views, activity results and LiveData. Each one
 * forwards to a single call on MainActivity, its view model or an ad manager.
 * ServerListClickListener launches through the activity's serverListLauncher, and the two result
 * callbacks act only on the result code they expect.
 */
package app.ads

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import app.ads.manager.AdManager
import app.ads.manager.NativeAdManager
import app.ads.placement.AdPlacement
import app.qualalin.ConnectionState
import com.torneno.spring.arcticocean.activity.MainActivity
import com.torneno.spring.arcticocean.activity.ServersActivity
import kotlinx.coroutines.CoroutineScope

/** The VPN icon: connects, or disconnects when connected. */
open class ConnectClickListener(private val activity: MainActivity) : View.OnClickListener {
    /**
     * Passes false; ServerPickCallback is the caller here that passes true.
     */
    override fun onClick(v: View?) = activity.toggleConnection(false)
}

/** The connect button: the same toggle as the icon. */
class ToggleClickListener(activity: MainActivity) : ConnectClickListener(activity)

/** The server row: opens the server list; its result comes back to ServerPickCallback. */
class ServerListClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.serverListLauncher.launch(Intent(activity, ServersActivity::class.java))
}

/** A server picked (result 101) while connected reconnects to it. */
class ServerPickCallback(private val activity: MainActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Any other code, or a pick made while not connected, does nothing here.
        if (result.resultCode == 101 && activity.vpnViewModel.state == ConnectionState.Connected) {
            activity.toggleConnection(true)
        }
    }
}

/** Consent given on the VpnService screen connects. */
class VpnPermissionCallback(private val activity: MainActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Leaving the consent screen without agreeing gives a code other than RESULT_OK, so no
        // connect starts.
        if (result.resultCode == Activity.RESULT_OK) {
            activity.vpnViewModel.connectVpn()
        }
    }
}

/**
 * Adapts a lambda to an Observer of Any?, so the handler casts the value itself.
 */
class StateObserver(private val handler: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = handler(value)
}

class BackNavListener(private val activity: Activity) : View.OnClickListener {
    /**
     * Uses the activity's own back handling, so the toolbar arrow behaves like the back key.
     */
    override fun onClick(v: View?) = activity.onBackPressed()
}

/** Loads one placement's ad: native through NativeAdManager, interstitial through AdManager. */
class AdLoadCoroutine(private val placement: AdPlacement) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Every type other than "n" goes to AdManager, which returns at once for types other than
        // "i".
        if (placement.type == "n") NativeAdManager.loadAd(placement) else AdManager.loadAd(placement)
    }
}
