/*
 * Compound view that shows one tire's scan status as either a clickable status icon or a progress
 * spinner. Its tire location is fixed at construction from a required XML attribute, and taps on
 * the icon report that location to a listener. Because the listener is lateinit,
 * setOnStatusIconClickedListener must be called before the icon can be tapped. setTireStatus
 * switches between three display states.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.util.getImageResFromTireStatus
import io.moj.motion.ui.features.vehicles.tires.TireLocation

class TireScanStatusComponent @JvmOverloads constructor(
  ctx: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : FrameLayout(ctx, attrs, defStyleAttr) {

  private lateinit var listener: OnTireStatusClickedListener
  private lateinit var tireLocation: TireLocation
  private lateinit var tireStatusImageView: ImageView
  private lateinit var tireProgressBar: ProgressBar

  init {
    val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    ctx.obtainStyledAttributes(attrs, R.styleable.TireScanStatusComponent).apply {
      // first styleable attribute holds the TireLocation ordinal
      val index = getInt(0, -1)
      if (index == -1) {
        throw IllegalArgumentException("TireLocation must be provided")
      }
      // An index with no matching constant makes first throw NoSuchElementException.
      tireLocation = TireLocation.values().first { it.ordinal == index }
      // Recycled only after the value is read, since the TypedArray can't be used once returned.
      recycle()
    }
    inflater.inflate(R.layout.tire_scan_status_component, this)
    tireStatusImageView = this.findViewById(R.id.tire_status_image_view)
    tireProgressBar = this.findViewById(R.id.tire_progress_bar)
    // A tap before a listener is set throws UninitializedPropertyAccessException.
    tireStatusImageView.setOnClickListener { listener.onTireStatusClicked(tireLocation) }
  }

  fun setOnStatusIconClickedListener(listener: OnTireStatusClickedListener) {
    this.listener = listener
  }

  fun setTireStatus(tireIconStatus: TireIconStatus) {
    when (tireIconStatus) {
      TireIconStatus.PROCESSING -> {
        // PROCESSING shows only the spinner, UNKNOWN hides both views, and any other status shows
        // only the icon drawn for it.
        tireStatusImageView.visibility = View.GONE
        tireProgressBar.visibility = View.VISIBLE
      }
      TireIconStatus.UNKNOWN -> {
        tireStatusImageView.visibility = View.GONE
        tireProgressBar.visibility = View.GONE
      }
      else -> {
        tireProgressBar.visibility = View.GONE
        tireStatusImageView.visibility = View.VISIBLE
        tireStatusImageView.setImageResource(getImageResFromTireStatus(tireIconStatus))
      }
    }
  }

  interface OnTireStatusClickedListener {
    fun onTireStatusClicked(tireLocation: TireLocation)
  }
}
