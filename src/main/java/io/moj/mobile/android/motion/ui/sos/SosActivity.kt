package io.moj.mobile.android.motion.ui.sos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.motion.base.core.AuthenticatedActivity
import io.moj.motion.base.util.setupActionBar
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends the emergency (SOS) message about a vehicle to the user's emergency contacts, after the
 * user confirms with the send button.
 */
class SosActivity : AuthenticatedActivity() {

    private var vehicleId: String? = null
    private lateinit var sendButton: Button
    private lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sos)

        findViewById<Toolbar>(R.id.toolbar)?.setupActionBar(this, true, R.string.sos_title)

        vehicleId = intent.getStringExtra(EXTRA_VEHICLE_ID)
        sendButton = findViewById(R.id.btn_send_sos)
        progress = findViewById(R.id.progress)
        sendButton.setOnClickListener { sendSos() }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun sendSos() {
        val call = getKoin().get<MojioClient>().sfApi?.sendSos(vehicleId) ?: return
        sendButton.isEnabled = false
        progress.visibility = View.VISIBLE
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                onSosResult(response.isSuccessful)
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                onSosResult(false)
            }
        })
    }

    private fun onSosResult(sent: Boolean) {
        if (isFinishing) return
        progress.visibility = View.GONE
        if (sent) {
            Toast.makeText(this, R.string.sos_sent, Toast.LENGTH_LONG).show()
            finish()
        } else {
            // The user may try again.
            sendButton.isEnabled = true
            Toast.makeText(this, R.string.sos_send_failed, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val EXTRA_VEHICLE_ID = "EXTRA_VEHICLE_ID"

        fun newIntent(context: Context, vehicleId: String?): Intent {
            return Intent(context, SosActivity::class.java).putExtra(EXTRA_VEHICLE_ID, vehicleId)
        }
    }
}
