/*
 * Shows one tire scan photo with its detected issues outlined and lets the user tap an outline to
 * read that issue. onCreate reads the scan from TireScanVM, wraps its issues and sets the toolbar.
 * Once the image view has a size, Picasso loads the photo into PicassoTarget, which maps every
 * issue into view shares, sets the photo, and draws outlines and tap areas on a snapshot of the
 * view. Taps and deselects go through viewModel.selectIssue. The observed selectedIssue then
 * updates the text and reloads the photo so the selected outline turns dashed.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.tires

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.moj.mobile.android.motion.App
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.android.motion.util.getStatusColorResFromSeverity
import io.moj.mobile.android.motion.util.getStatusIconResFromSeverity
import io.moj.mobile.android.motion.util.getTitleResIdFromTireLocation
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.BaseMVVMFragment
import io.moj.motion.base.core.model.vehicles.TireIssue
import io.moj.motion.base.util.ContentUtils
import io.moj.motion.base.util.imagesRetrievalApiUrl
import io.moj.motion.base.util.setTitleAndSubtitleForAccessibility
import io.moj.motion.ui.features.vehicles.tires.TireLocation

import java.util.Date

import kotlin.math.roundToInt

import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Requires ARG_TIRE_SCAN_ID in its arguments, so create it through newInstance.
 */
class TireScanDetailsFragment : BaseMVVMFragment<TireScanVM>() {

    private lateinit var navigationListener: TireScanNavigationListener

    /**
     * Koin's sharedViewModel scopes this VM to the host activity, so the scans and the selected
     * issue are shared with the other screens of that activity.
     */
    override val viewModel: TireScanVM by sharedViewModel()

    /**
     * These hold the raw photo size in onBitmapLoaded. adjustTireIssueRatio then overwrites them
     * with the size the photo is drawn at inside the view, which is the size adjustTireIssue
     * reads.
     */
    private var sourceBitmapWidth = 0f
    private var sourceBitmapHeight = 0f

    /**
     * One wrapper per issue, in scan order. The adjusted fields stay 0 until a photo load runs
     * adjustTireIssueRatio.
     */
    private lateinit var adjustedTireScanIssues: List<MutableAdjustedTireIssue>

    private lateinit var tireScanImageView: ClickableAreaImageView
    private lateinit var tapToSeeScanIssuesTextView: TextView

    private lateinit var issueTitleTextView: TextView
    private lateinit var issueSeverityImage: ImageView
    private lateinit var issueDescriptionTextView: TextView

    private lateinit var progressBar: ProgressBar

    private lateinit var tireScanImageUri: String
    /**
     * Kept in a field because Picasso holds targets weakly, and so that onDestroyView can cancel
     * the request.
     */
    private lateinit var target: PicassoTarget

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(viewModel) {
            // The !! makes a missing ARG_TIRE_SCAN_ID throw here.
            val tireScan = getTireScanById(arguments?.getString(ARG_TIRE_SCAN_ID)!!)
            tireScanImageUri = tireScan.imageUri ?: ""

            adjustedTireScanIssues = tireScan
                    .tireScanStatus
                    .issues
                    .map { MutableAdjustedTireIssue(it) }

            // A scan without createdOn shows the current date in the subtitle.
            setupToolbar(
                tireLocation = tireScan.tireScanStatus.location,
                tireScanDate = tireScan.createdOn ?: Date()
            )
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_tire_scan_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tapToSeeScanIssuesTextView = view.findViewById(R.id.tap_to_see_issue_textview)
        issueTitleTextView = view.findViewById(R.id.tire_issue_title)
        issueSeverityImage = view.findViewById(R.id.tire_issue_severity_icon)
        issueDescriptionTextView = view.findViewById(R.id.tire_issue_description)
        tireScanImageView = view.findViewById<ClickableAreaImageView>(R.id.tire_scan_image_view).apply {
            // Deselecting clears the VM selection, which onSelectedIssueChanged turns back into
            // the initial description.
            addDeselectAreaEffect(Runnable {
                viewModel.selectIssue(null)
            })

            // The photo is loaded only once the view has a measured size to resize it to
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    // The return inside this inline also exits onGlobalLayout. While the view
                    // measures zero in either direction, the listener stays registered and no load
                    // starts. The first measured pass removes it, so layout starts at most one
                    // load.
                    val view = this@apply.also {
                        if (it.measuredWidth <= 0 ||
                            it.measuredHeight <= 0
                        )
                            return
                        it.viewTreeObserver
                            .removeOnGlobalLayoutListener(this)
                    }

                    loadTireScanPhoto()
                }
            })
        }

        progressBar = view.findViewById(R.id.tire_scan_details_progress_bar)

        setInitialScanDescription()
    }

    /**
     * Resizing to the view's width and height with centerInside gives a bitmap that fits the view.
     * This also runs on every selection change, so outlines are redrawn on a freshly loaded photo
     * rather than on the previous annotated snapshot.
     */
    private fun loadTireScanPhoto() {
        val context = requireContext()
        val picasso = context.app.get<Picasso>()
        // The safe-call chain yields a null url when the application is not App or no environment
        // is set.
        val url = (requireContext().applicationContext as? App)?.get<MojioClient>()
                ?.environment?.imagesRetrievalApiUrl(tireScanImageUri, requireContext())

        // Replaced on every call, so onDestroyView cancels only the latest request.
        target = PicassoTarget()
        picasso.load(url)
                .resize(tireScanImageView.width, tireScanImageView.height)
                .centerInside()
                .into(target)
    }

    /**
     * With no issues, shows the OK icon and texts and hides the tap hint. Otherwise shows the hint
     * and hides the issue info until an issue is selected.
     */
    private fun setInitialScanDescription() {

        if (adjustedTireScanIssues.isEmpty()) {
            tapToSeeScanIssuesTextView.visibility = View.GONE

            issueSeverityImage.setImageResource(R.drawable.tire_scan_status_ok)
            issueTitleTextView.setText(R.string.tire_scan_no_issues_title)
            issueDescriptionTextView.setText(R.string.tire_scan_no_issues_description)

            setIssueInfoComponentsVisibility(true)
        } else {
            tapToSeeScanIssuesTextView.visibility = View.VISIBLE
            setIssueInfoComponentsVisibility(false)
        }
    }

    private fun drawIssuesAreas() {
        // drawToBitmap throws for a view that is not laid out, so this guard must come first.
        if (!tireScanImageView.isLaidOut) return

        // The snapshot has the view's own size and contains the photo just set, so drawing
        // coordinates are view pixels.
        val bitmap = tireScanImageView.drawToBitmap()

        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = PAINT_STROKE_WIDTH
            style = Paint.Style.STROKE
        }
        val canvas = Canvas(bitmap)

        // Each issue gets a tap area in 0–100 view coordinates. adjustedX 0.2525 with width 0.0975
        // gives left 25 and right 35. Every pass registers the areas again.
        adjustedTireScanIssues.forEach { adjustedTireScanIssue ->

            val clickableAreaRect = Rect(
                    (adjustedTireScanIssue.adjustedX * PERCENT_MULTIPLIER).roundToInt(),
                    (adjustedTireScanIssue.adjustedY * PERCENT_MULTIPLIER).roundToInt(),
                    ((adjustedTireScanIssue.adjustedX + adjustedTireScanIssue.adjustedWidth) * PERCENT_MULTIPLIER).roundToInt(),
                    ((adjustedTireScanIssue.adjustedY + adjustedTireScanIssue.adjustedHeight) * PERCENT_MULTIPLIER).roundToInt()
            )
            tireScanImageView.addAreaEffect(
                    clickableAreaRect,
                    issueClickRunnable(adjustedTireScanIssue.initialIssue)
            )

            // The outline uses the same shares times the snapshot size in pixels. With a
            // 1000-pixel-wide snapshot, left is 253 (roundToInt rounds 252.5 up) and right is 350.
            val drawRect = Rect(
                (bitmap.width * adjustedTireScanIssue.adjustedX).roundToInt(),
                (bitmap.height * adjustedTireScanIssue.adjustedY).roundToInt(),
                (bitmap.width * (adjustedTireScanIssue.adjustedX + adjustedTireScanIssue.adjustedWidth)).roundToInt(),
                (bitmap.height * (adjustedTireScanIssue.adjustedY + adjustedTireScanIssue.adjustedHeight)).roundToInt()
            )

            // The outline color follows the issue severity, resolved from a theme attribute.
            paint.color = requireContext().resolveColorAttr(getStatusColorResFromSeverity(adjustedTireScanIssue.initialIssue.severity))

            // The selected issue gets 16-pixel dashes with 8-pixel gaps. The plain PathEffect() in
            // the else branch replaces a dash left on the reused paint, so the other outlines stay
            // solid.
            if (adjustedTireScanIssue.initialIssue == viewModel.selectedIssue.value)
                paint.pathEffect = DashPathEffect(floatArrayOf(DASH_LINE_LENGTH, SPACE_LENGTH), PHASE)
            else
                paint.pathEffect = PathEffect()

            canvas.drawRect(drawRect, paint)
        }

        // The annotated snapshot replaces the photo as the view's image.
        tireScanImageView.setImageBitmap(bitmap)
    }

    private fun setIssueInfoComponentsVisibility(needToShowImage: Boolean) {
        issueSeverityImage.isVisible = needToShowImage
        issueTitleTextView.isVisible = needToShowImage

        issueDescriptionTextView.isVisible = needToShowImage
    }

    /**
     * Each tap area captures the original TireIssue, and drawIssuesAreas compares that object with
     * the selection.
     */
    private fun issueClickRunnable(tireIssue: TireIssue): Runnable = Runnable { viewModel.selectIssue(tireIssue) }

    override fun executeBindings(viewModel: TireScanVM) {
        super.executeBindings(viewModel)
        // Bound to the fragment lifecycle, not the view lifecycle. LiveData also delivers the
        // current value, if any, once the fragment is started.
        viewModel.selectedIssue.observe(this, Observer { onSelectedIssueChanged(it) })
    }

    /**
     * Null restores the initial description. A non-null issue shows its severity icon, name and
     * description.
     */
    private fun onSelectedIssueChanged(tireIssue: TireIssue?) {
        if (tireIssue == null)
            setInitialScanDescription()
        else {
            issueSeverityImage.setImageResource(getStatusIconResFromSeverity(tireIssue.severity))
            issueTitleTextView.text = tireIssue.name
            issueDescriptionTextView.text = tireIssue.description

            setIssueInfoComponentsVisibility(true)
        }
        // The initial load stays with the layout listener. This reload only redraws outlines, so
        // the dashed one follows the selection.
        if (tireScanImageView.isLaidOut) {
            loadTireScanPhoto()
        }
    }

    override fun onStop() {
        super.onStop()

        // Clearing the selection on stop makes the screen come back with no issue selected and no
        // dashed outline.
        viewModel.selectIssue(null)
    }

    private fun setupToolbar(
        tireLocation: TireLocation,
        tireScanDate: Date
    ) {
        // The subtitle is the tire location title, a dash, then the scanned text with this
        // formatted date.
        val mediumDate = ContentUtils.formatDetailDate(requireContext(), tireScanDate)

        setTitleAndSubtitleForAccessibility(
            this,
            getString(R.string.tire_scan_service_descriptions_subtitle),
            "${getString(getTitleResIdFromTireLocation(tireLocation))} - ${getString(
                R.string.tire_scan_scanned_text,
                mediumDate
            )}",
            true
        )
    }

    // Scales the bitmap size to how it is drawn centered inside the image view and
    // computes the empty margins around it as shares of the view size
    private fun adjustTireIssueRatio(
            sourceBitmapWidth: Float,
            sourceBitmapHeight: Float
    ) {
        val imageViewHeight = tireScanImageView.height.toFloat()
        val imageViewWidth = tireScanImageView.width.toFloat()

        val tempDrawnWidth = imageViewWidth
        val tempDrawnHeight = imageViewHeight

        // The larger ratio wins so the photo fits in both directions. An 800x800 bitmap in a
        // 1000x500 view gives ratios 0.8 and 1.6, so the scale is 1.6 and the drawn size is
        // 500x500.
        var sourceCommonScale = sourceBitmapWidth / tempDrawnWidth
        val sourceCommonScaleHeight = sourceBitmapHeight / tempDrawnHeight
        if (sourceCommonScale < sourceCommonScaleHeight) {
            sourceCommonScale = sourceCommonScaleHeight
        }

        val drawnWidth = sourceBitmapWidth / sourceCommonScale
        // Half the leftover space, as a share of the view. In that example (1000 - 500) / 2 / 1000
        // = 0.25, and the vertical margin is 0.
        val indentRatioToSourceWidth = (imageViewWidth - drawnWidth) / HALF_DIVIDER / imageViewWidth


        val drawnHeight = sourceBitmapHeight / sourceCommonScale
        val indentRatioToSourceHeight = (imageViewHeight - drawnHeight) / HALF_DIVIDER / imageViewHeight


        // From here on, these fields hold the drawn size, and adjustTireIssue reads them. That is
        // why they are assigned before the loop.
        this.sourceBitmapWidth = drawnWidth
        this.sourceBitmapHeight = drawnHeight

        adjustedTireScanIssues.forEach {
            adjustTireIssue(
                    it,
                    indentRatioToSourceWidth,
                    indentRatioToSourceHeight
            )
        }
    }

    // Keeps the issue area off the image borders and converts it to shares of the image view
    private fun adjustTireIssue(
            mutableIssue: MutableAdjustedTireIssue,
            indentRatioToSourceWidth: Float,
            indentRatioToSourceHeight: Float
    ) {
        val imageViewHeight = tireScanImageView.height.toFloat()
        val imageViewWidth = tireScanImageView.width.toFloat()

        val initialIssue = mutableIssue.initialIssue

        var adjustedX = initialIssue.x
        var adjustedY = initialIssue.y
        var adjustedWidth = initialIssue.width
        var adjustedHeight = initialIssue.height

        // The blank is 2.5 drawn pixels as a share of the photo: 2.5 / 500 = 0.005. An area at x 0
        // with width 0.2 moves to 0.005 and shrinks to 0.195, so its right edge stays put. An area
        // past the right edge is cut to end at 1 - 0.005.
        val borderSafetyBlankWidth = TIRE_ISSUE_CLICK_BORDER_WIDTH_DP / sourceBitmapWidth
        if (adjustedX < borderSafetyBlankWidth) {
            adjustedWidth += adjustedX - borderSafetyBlankWidth
            adjustedX = borderSafetyBlankWidth
        }
        if (adjustedX + adjustedWidth > 1 - borderSafetyBlankWidth) {
            adjustedWidth = 1 - adjustedX - borderSafetyBlankWidth
        }

        val borderSafetyBlankHeight = TIRE_ISSUE_CLICK_BORDER_HEIGHT_DP / sourceBitmapHeight
        if (adjustedY < borderSafetyBlankHeight)
        {
            adjustedHeight += adjustedY - borderSafetyBlankHeight
            adjustedY = borderSafetyBlankHeight
        }
        if (adjustedY + adjustedHeight > 1 - borderSafetyBlankHeight) {
            adjustedHeight = 1 - adjustedY - borderSafetyBlankHeight
        }

        // Converts photo shares to view shares by scaling by drawn size over view size and adding
        // the margin. In the example, 0.005 * 500 / 1000 + 0.25 = 0.2525, and the width becomes
        // 0.195 * 500 / 1000 = 0.0975.
        mutableIssue.adjustedX =
                adjustedX * sourceBitmapWidth / imageViewWidth + indentRatioToSourceWidth
        mutableIssue.adjustedY =
                adjustedY * sourceBitmapHeight / imageViewHeight + indentRatioToSourceHeight
        mutableIssue.adjustedWidth = adjustedWidth * sourceBitmapWidth / imageViewWidth
        mutableIssue.adjustedHeight = adjustedHeight * sourceBitmapHeight / imageViewHeight
    }

    override fun onDestroyView() {
        // Cancelling keeps PicassoTarget callbacks from touching views of a destroyed layout. The
        // isInitialized check covers a view that never started a load.
        if (::target.isInitialized) requireContext().app.get<Picasso>().cancelRequest(target)
        super.onDestroyView()
    }

    inner class PicassoTarget : Target {
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            progressBar.isVisible = true
        }

        /**
         * On failure only the spinner hides; no issue areas are adjusted or drawn.
         */
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            progressBar.isVisible = false
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            if (bitmap != null) {
                sourceBitmapWidth = bitmap.width.toFloat()
                sourceBitmapHeight = bitmap.height.toFloat()

                // The order matters: adjustment needs the raw size and the view size, and the
                // photo must be set before drawIssuesAreas snapshots the view.
                adjustTireIssueRatio(sourceBitmapWidth, sourceBitmapHeight)
                tireScanImageView.setImageBitmap(bitmap)
                drawIssuesAreas()

                progressBar.isVisible = false
            }
        }
    }

    /**
     * Pairs an issue with its area as shares (0 to 1) of the image view, filled in by
     * adjustTireIssue.
     */
    data class MutableAdjustedTireIssue(
            val initialIssue: TireIssue,
            var adjustedX: Float = 0f,
            var adjustedY: Float = 0f,
            var adjustedWidth: Float = 0f,
            var adjustedHeight: Float = 0f
    )

    companion object {
        private const val ARG_TIRE_SCAN_ID = "ARG_TIRE_SCAN_ID"

        /**
         * Turns view shares into the 0–100 coordinates passed to addAreaEffect.
         */
        private const val PERCENT_MULTIPLIER = 100

        private const val HALF_DIVIDER = 2f
        private const val PAINT_STROKE_WIDTH = 5f
        private const val DASH_LINE_LENGTH = 16f
        private const val SPACE_LENGTH = 8f
        private const val PHASE = 4f

        /**
         * Divided by the drawn photo size in adjustTireIssue to get the border blank as a share.
         */
        private const val TIRE_ISSUE_CLICK_BORDER_WIDTH_DP = 2.5f
        private const val TIRE_ISSUE_CLICK_BORDER_HEIGHT_DP = 2.5f

        /**
         * Stores the scan id in the arguments and sets the listener directly on the new instance.
         */
        @JvmStatic
        fun newInstance(tireScanId: String, navigationListener: TireScanNavigationListener): TireScanDetailsFragment = TireScanDetailsFragment().apply {
            val args = Bundle()
            args.putString(ARG_TIRE_SCAN_ID, tireScanId)
            arguments = args
            this.navigationListener = navigationListener
        }
    }
}
