/*
 * Subclasses supply the binding and three setup hooks, and onCreate calls them in a fixed order,
 * so each hook can rely on the steps before it.
 */
package app.ads

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding

/**
 * Inflates the screen's binding, shows it, takes its toolbar as the action bar, then runs the
 * screen's own setup steps in order.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * This is assigned in onCreate before any hook other than inflateBinding runs; reading it
     * earlier throws.
     */
    lateinit var binding: ViewBinding

    /** Set by inflateBinding when the layout has a toolbar. */
    @JvmField
    var toolbarView: Toolbar? = null

    abstract fun inflateBinding(): ViewBinding

    abstract fun initViews()

    abstract fun initData()

    abstract fun initListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding()
        setContentView(binding.root)
        // This is read right after inflateBinding returns, so a toolbar assigned later never
        // becomes the action bar.
        toolbarView?.let { setSupportActionBar(it) }
        initViews()
        initData()
        initListeners()
    }
}
