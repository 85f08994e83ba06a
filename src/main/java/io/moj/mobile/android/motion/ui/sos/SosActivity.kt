package io.moj.mobile.android.motion.ui.sos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar

/**
 * Asks the user to confirm the emergency (SOS) message about a vehicle. The send button returns
 * RESULT_OK to the screen that started it for a result, which sends the SOS and shows how it went.
 */
class SosActivity : AuthenticatedActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sos)

        findViewById<Toolbar>(R.id.toolbar)?.setupActionBar(this, true, R.string.sos_title)

        findViewById<Button>(R.id.btn_send_sos).setOnClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    companion object {
        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"

        fun newIntent(context: Context, vehicleId: String?): Intent {
            return Intent(context, SosActivity::class.java).putExtra(EXTRA_VEHICLE_ID, vehicleId)
        }
    }
}
