/*
 * A result screen opened through start with a boolean extra. initViews puts that value into
 * connectedState, and the observer set in initData fills in the icon, the state text and the
 * current server's name. Each resume hands the activity to ResultAdCoroutine to show an ad. The
 * two action classes let MainActivity open this screen after a connect or a disconnect.
 */
package com.torneno.spring.arcticocean.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.ads.BackNavListener
import app.ads.BaseActivity
import app.ads.ResultAdCoroutine
import app.lifecycle.launchIfResumed
import app.qualalin.SelectedServer
import app.vpn.viewmodel.MainViewModel
import com.oceannningt.vpn.app.sss.R
import com.torneno.spring.arcticocean.databinding.VPNResultActivityBinding
import kotlinx.coroutines.launch

/** Shows how a connect or disconnect ended, on which server, and a native ad. */
class VPNResultActivity : BaseActivity() {

    /**
     * BaseActivity calls initViews before initData, so the value is already set when the observer
     * is added, and the observer receives it once the activity starts.
     */
    val connectedState = MutableLiveData<Boolean>()

    override fun inflateBinding(): ViewBinding = VPNResultActivityBinding.inflate(layoutInflater).also { toolbarView = it.toolbar }

    override fun initViews() {
        // A missing extra reads as false, which shows the disconnected state.
        connectedState.value = intent.getBooleanExtra(EXTRA_CONNECTED, false)
    }

    override fun initData() {
        val views = binding as VPNResultActivityBinding
        connectedState.observe(this) { connected ->
            views.ivState.setImageResource(if (connected) R.drawable.ic_connected else R.drawable.ic_disconnected)
            views.tvState.setText(if (connected) R.string.connected else R.string.disconnected)
            // The name comes from SelectedServer when the observer runs, not from the intent.
            views.tvServer.text = SelectedServer.selected.name
        }
    }

    override fun initListeners() {
        (binding as VPNResultActivityBinding).toolbar.setNavigationOnClickListener(BackNavListener(this))
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to this screen, so this call repeats each time.
        launchIfResumed(this) { lifecycleScope.launch { ResultAdCoroutine(this@VPNResultActivity).show() } }
    }

    companion object {
        const val EXTRA_CONNECTED = "connected"

        fun start(context: Context, connected: Boolean) {
            // The callers here pass MainActivity, an Activity context, so no new-task flag is
            // added.
            context.startActivity(Intent(context, VPNResultActivity::class.java).putExtra(EXTRA_CONNECTED, connected))
        }
    }
}

/** After a connect: the result screen, connected. */
class ConnectResultAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = VPNResultActivity.start(activity, true)
}

/** After a disconnect: the result screen, disconnected; none for the stop of a reconnect. */
class DisconnectResultAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        if (!MainViewModel.disconnectFromUser) VPNResultActivity.start(activity, false)
    }
}
