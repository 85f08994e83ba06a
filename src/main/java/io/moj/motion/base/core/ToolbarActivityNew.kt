package io.moj.motion.base.core

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import io.moj.motion.base.R
import io.moj.motion.base.helper.BaseHelper

/**
 * An [AuthenticatedActivity] with a toolbar above the content container
 * (R.layout.activity_toolbar). Subclasses add their screens to R.id.container_content.
 */
abstract class ToolbarActivityNew : AuthenticatedActivity() {

    private lateinit var toolbarShadow: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarShadow = findViewById(R.id.toolbar_shadow)
    }

    abstract override fun getFragment(): BaseFragment?

    fun showToolbarShadow(show: Boolean) {
        toolbarShadow.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Leaves this screen for the home screen of the app.
     */
    fun startHomeScreen() {
        BaseHelper.baseModuleCallback.startActivityWith(this, true)
        finish()
    }
}
