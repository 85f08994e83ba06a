/*
 * Shows the voice assistant information screen. It sets the toolbar layout, sets up its toolbar as
 * the action bar and, on first creation, places AlexaInfoFragment in the content container.
 */
package io.moj.mobile.android.motion.ui.alexa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.BaseActivity
import io.moj.motion.base.util.setupActionBar

/**
 * Hosts the voice assistant information screen.
 */
class AlexaInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toolbar)

        findViewById<Toolbar>(R.id.toolbar)?.setupActionBar(this, true, R.string.nav_alexa)

        // After recreation the fragment manager restores the fragment already in the container.
        if (savedInstanceState == null) {
            // Replace leaves this fragment as the only content of the container.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container_content, AlexaInfoFragment.newInstance())
                .commit()
        }
    }

    /**
     * Up is handled exactly as back, then reported as consumed.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        fun newIntent(context: Context?): Intent = Intent(context, AlexaInfoActivity::class.java)
    }
}
