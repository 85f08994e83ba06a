/*
 * Fills one contextual card view from a ContextualCard model and forwards taps on it to a
 * ContextualCardListener. displayCard checks which capability interfaces the card implements and
 * sets the title, title colour, action button, message and image from them. It then calls a helper
 * for the roadside-request, low-fuel or smart-fuel card types. The low-fuel helper computes its
 * price range in a coroutine kept in priceJob, and the next displayCard cancels that job before
 * binding. The roadside helper first resets a three-step progress display and then highlights the
 * step that matches the request status.
 */
package io.moj.mobile.android.motion.ui.home.contextualcard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import io.moj.java.sdk.model.enums.DistanceUnit
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.GasStationsFilter
import io.moj.mobile.android.motion.ui.features.vehicles.gasStationsV2.price
import io.moj.mobile.android.motion.ui.home.contextualcard.card.ContextualCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.GasStationsLowFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasButtonAction
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasColorfulTitleRes
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasDrawableResContent
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasFormattedStringResContent
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasFormattedTitleRes
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasImageButtonAction
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasLayoutAction
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasStringContent
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasStringResContent
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasStyledButtonAction
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasTitle
import io.moj.mobile.android.motion.ui.home.contextualcard.card.HasTitleRes
import io.moj.mobile.android.motion.ui.home.contextualcard.card.RoadsideRequestCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.SmartFuelCard
import io.moj.mobile.android.motion.ui.home.contextualcard.card.titleColor
import io.moj.motion.base.widget.LineView
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.arch.coroutines.CoroutineContextProvider
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.mobile.module.utility.android.extension.resolveColorId
import io.moj.mobile.module.utility.android.extension.resolveColorRes
import io.moj.motion.base.core.model.enums.AllstateRequestStatus
import io.moj.motion.base.core.model.enums.AllstateServiceType
import io.moj.motion.base.preferences.Preference
import io.moj.motion.base.util.UnitConversionManager
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getKoin

/**
 * Binds card models into an inflated card layout whose child views are found by id under root. The
 * same presenter is the click and long-click listener for every action target it wires up.
 */
class ContextualCardPresenter(
    private val root: View,
    private val listener: ContextualCardListener
) : View.OnClickListener, View.OnLongClickListener {

    private val context: Context = root.context
    /**
     * imageOnColor1 and textOnColor both resolve the same theme attribute, so an active step's
     * icon and its text get the same colour.
     */
    private val imageOnColor1: Int = resolveColorAttr(context, R.attr.statusTwoColor)
    private val textOnColor: Int = resolveColorAttr(context, R.attr.statusTwoColor)
    private val textOffColor: Int = resolveColorRes(context, R.color.warm_grey)
    private val textBlackColor: Int = resolveColorRes(context, R.color.greyish_brown)
    /**
     * Each view below is looked up once, on first access, and then reused for every later
     * displayCard call.
     */
    private val title by lazy { root.findViewById<TextView>(R.id.txt_title) }
    private val contentMessage by lazy { root.findViewById<AppCompatTextView>(R.id.txt_message) }
    private val action by lazy { root.findViewById<Button>(R.id.btn_action) }
    private val actionImage by lazy { root.findViewById<ImageView>(R.id.img_btn_action) }
    private val image by lazy { root.findViewById<ImageView>(R.id.image) }
    private val findProviderTextView by lazy { root.findViewById<TextView>(R.id.find_provider_tv) }
    private val providerEnRouteTextView by lazy { root.findViewById<TextView>(R.id.provider_en_route_tv) }
    private val towingTextView by lazy { root.findViewById<TextView>(R.id.towing_tv) }
    private val line1 by lazy { root.findViewById<LineView>(R.id.line) }
    private val line2 by lazy { root.findViewById<LineView>(R.id.line2) }
    private val status1Image by lazy { root.findViewById<ImageView>(R.id.status_first_image) }
    private val status2Image by lazy { root.findViewById<ImageView>(R.id.status_second_image) }
    private val status3Image by lazy { root.findViewById<ImageView>(R.id.status_third_image) }
    private val gasStationAmountTextView by lazy { root.findViewById<TextView>(R.id.txt_stations_amount) }
    private val mileageTextView by lazy { root.findViewById<TextView>(R.id.txt_mileage) }
    val pricesTextView by lazy { root.findViewById<TextView>(R.id.txt_stations_prices) }
    /**
     * Holds the coroutine that fills the low-fuel price range; it is null when no such lookup was
     * started for the current card.
     */
    private var priceJob: Job? = null

    /**
     * Binds every part of the card in a fixed order: title, title colour, action, message, image,
     * then the extra views of the concrete card type. Each part is written only when the card
     * implements the matching interface. A part the card lacks keeps whatever the previous card
     * left in that view.
     */
    fun displayCard(card: ContextualCard) {
        // Cancelling first stops a price lookup started for an earlier low-fuel card from writing
        // its prices over this card.
        priceJob?.cancel()
        priceJob = null
        // A literal title wins over a formatted resource, which wins over a plain resource, when a
        // card implements more than one of these interfaces.
        if (card is HasTitle) {
            title.text = card.title
        } else if (card is HasFormattedTitleRes) {
            title.text = context.getString(card.titleRes, *card.titleResArgs)
        } else if (card is HasTitleRes) {
            title.setText(card.titleRes)
        }

        // An explicit titleColorRes from HasColorfulTitleRes takes precedence; every other card
        // falls back to the titleColor extension.
        title.setTextColor(
            resolveColorId(
                context,
                if (card is HasColorfulTitleRes)
                    (card as HasColorfulTitleRes).titleColorRes
                else
                    card.titleColor
            )
        )

        // A text-button card shows the text button and hides the image button, and both click and
        // long click go to this presenter.
        if (card is HasButtonAction) {
            actionImage?.visibility = View.GONE
            action.visibility = View.VISIBLE
            action.setText(card.actionTitleRes)
            action.setOnClickListener(this)
            action.setOnLongClickListener(this)

            // Styled buttons are tinted with the card's title colour, so the button matches the
            // title.
            if (card is HasStyledButtonAction) {
                action.backgroundTintList =
                    ColorStateList.valueOf(resolveColorId(context, card.titleColor))
            }

        } else if (card is HasImageButtonAction) {
            action.visibility = View.GONE
            if ((card as HasImageButtonAction).showButton) {
                actionImage.visibility = View.VISIBLE
                actionImage.setImageResource((card as HasImageButtonAction).imageResId)
                actionImage.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        (card as HasImageButtonAction).backgroundColorResId
                    )
                )
                actionImage.setOnClickListener(this)
            } else {
                actionImage.visibility = View.GONE
                if (card is HasLayoutAction) {
                    root.setOnClickListener(this)
                }
            }

        } else if (card is HasLayoutAction) {
            root.setOnClickListener(this)
        }

        // Message text follows the same precedence as the title: literal string, then formatted
        // resource, then plain resource.
        if (card is HasStringContent) {
            contentMessage.text = card.content
        } else if (card is HasFormattedStringResContent) {
            contentMessage.text =
                context.getString(card.contentRes, *card.contentResArgs)
        } else if (card is HasStringResContent) {
            contentMessage.setText(card.contentRes)
        }

        if (card is HasDrawableResContent) {
            image.setImageResource(card.drawableRes)
        }

        // Only these three card types have views beyond the shared ones; any other card type stops
        // after the shared parts.
        when (card) {
            is RoadsideRequestCard -> {
                findProviderTextView.setText(card.firstTextRes)
                providerEnRouteTextView.setText(card.secondTextRes)
                towingTextView.setText(card.thirdTextRes)
                updateRoadsideServiceRequest(card.allstateRequestResponse)
            }
            is GasStationsLowFuelCard -> {
                updateGasStationsFuelCard(card)
            }
            is SmartFuelCard -> {
                updateGasStationSmartCard(card)
            }
        }
    }

    /**
     * Shows the station's address line, its distance and its unleaded price with the fuel-type
     * name chosen in preferences.
     */
    private fun updateGasStationSmartCard(card: SmartFuelCard) {
        gasStationAmountTextView?.text = card.gasStation.address1
        // A station without distanceToStation sets the mileage text to null, which leaves the view
        // empty.
        mileageTextView?.text =
            card.gasStation.distanceToStation?.let {
                getFormattedDistance(
                    df = DecimalFormat(),
                    distance = it.toFloat()
                )
            }

        // The price is cut to two decimals, not rounded, so 3.459 becomes "3.45".
        val df = DecimalFormat(".00").apply {
            roundingMode = RoundingMode.DOWN
        }
        val price = df.format(card.gasStation.unleadedPrice)
        // The stored preference is an index into GasStationsFilter.values(), with 0 when nothing
        // is saved. The filter at that index supplies only the fuel-type label; the price shown is
        // always unleadedPrice.
        val type = GasStationsFilter.values()[Preference.GAS_STATION_FILTER_PREF.getIntValue(
            context,
            0
        )].nameRes
        val fuelType = context.getString(type)

        pricesTextView?.text =
            context.getString(R.string.card_smart_fuel_price_format, price, fuelType)
    }

    /**
     * Shows how many stations were found, a tinted fuel icon, a fixed range line and,
     * asynchronously, the price range of the selected fuel grade.
     */
    private fun updateGasStationsFuelCard(card: GasStationsLowFuelCard) {
        // A null station list is reported as zero stations.
        gasStationAmountTextView?.text =
            context.getString(
                R.string.card_gas_stations_low_fuel_message,
                card.gasStations?.size ?: 0
            )

        pricesTextView?.setCompoundDrawablesWithIntrinsicBounds(
            getGasStationIcon(card),
            null,
            null,
            null
        )

        // The range line only appears when at least one station was found.
        mileageTextView.visibility = if(!card.gasStations.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Uses the default distance, the equivalent of five miles, with the low-fuel range format.
        mileageTextView?.text = getFormattedDistance(
            df = DecimalFormat(),
            resFormatId = R.string.landing_low_fuel_range
        )

        // Price mapping runs off the main thread. The job is stored so that binding another card
        // cancels it before it can overwrite pricesTextView.
        priceJob = CoroutineScope(CoroutineContextProvider.io).launch {
            val filter = GasStationsFilter.getSelectedFilter()
            val text = card.gasStations?.mapNotNull { it.price(filter) }?.let { gas_stations ->
                if (gas_stations.isNotEmpty()) {
                    // Rounds up to two decimals, e.g. 3.451 gives "3.46". The text reads "$min -
                    // $max" followed by the filter's label; no price of the grade, or no list,
                    // gives " - " plus the label.
                    val min = gas_stations.minOrNull()
                    val max = gas_stations.maxOrNull()
                    DecimalFormat(".00").apply { roundingMode = RoundingMode.UP }
                        .let { "${'$'}${it.format(min)} - ${'$'}${it.format(max)} ${context.getString(R.string.landing_low_fuel_price_range, context.getString(filter.nameRes))}" }
                } else {
                    " - ${context.getString(R.string.landing_low_fuel_price_range, context.getString(filter.nameRes))}"
                }
            } ?: " - ${context.getString(R.string.landing_low_fuel_price_range, context.getString(filter.nameRes))}"

            // The text is set on the main dispatcher because views may only be changed from the UI
            // thread.
            withContext(CoroutineContextProvider.main) {
                pricesTextView?.text = text
            }
        }
    }

    /**
     * Takes the left drawable pricesTextView already has, or loads the fuel icon when it has none.
     * The drawable is wrapped and tinted with the card's titleColorRes. SRC_IN keeps the icon's
     * shape but replaces its colours with the tint. Returns null only if the icon resource cannot
     * be loaded, and that clears the left drawable.
     */
    private fun getGasStationIcon(card: GasStationsLowFuelCard): Drawable? {
        val drawable = pricesTextView
            .compoundDrawables[0] ?: ContextCompat.getDrawable(
            context,
            R.drawable.ic_overview_fuel
        )
        return if (drawable != null) {
            val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrappedDrawable, resolveColorId(context, card.titleColorRes))
            DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN)
            wrappedDrawable
        } else null
    }

    /**
     * Treats distance as kilometres and converts it with the UnitConversionManager from Koin. It
     * labels the result "mi" when the manager's unit is MILES and "km" for any other unit. The
     * number uses DecimalFormat's locale default pattern, and the value and the label fill the two
     * arguments of resFormatId.
     */
    private fun getFormattedDistance(
        df: DecimalFormat,
        @StringRes resFormatId: Int = R.string.card_smart_fuel_distance_format,
        // 5 miles, in kilometres
        distance: Float = 8.04672f
    ): String {
        val mileage = context.app.getKoin().get<UnitConversionManager>()
            .getConverter(DistanceUnit.KILOMETERS).convert(distance)
        val unit =
            if (context.app.getKoin().get<UnitConversionManager>().distanceUnit === DistanceUnit.MILES) {
                context.getString(R.string.mi)
            } else {
                context.getString(R.string.km)
            }
        return context.getString(resFormatId, df.format(mileage), unit)
    }

    /**
     * Shows the progress of a roadside request as up to three steps: finding a provider, provider
     * en route, and towing, which is shown only for tow requests. The later a status comes, the
     * more of the earlier steps are drawn in the "done" colour.
     */
    private fun updateRoadsideServiceRequest(
        data: RoadsideCardData
    ) {
        // The reset must come first, because each branch below only changes some of the views and
        // relies on the baseline for the rest.
        resetRoadsideRequestCardView(isTow = data.serviceType == AllstateServiceType.TOW)
        val status = data.request.status
        val providerName = data.providerName
        when (status) {
            // A finished or cancelled request hides the whole card view rather than showing a
            // final step.
            AllstateRequestStatus.COMPLETED,
            AllstateRequestStatus.CANCELLED -> {
                root.visibility = View.GONE
            }
            // Once the car is loaded, step three becomes active and bold, and steps one and two
            // turn to the "done" colour with the provider name.
            AllstateRequestStatus.LOADED,
            AllstateRequestStatus.AT_DROP_OFF -> {
                status3Image.isEnabled = true
                status3Image.setColorFilter(imageOnColor1)
                towingTextView.isEnabled = true
                towingTextView.setTextColor(textOnColor)
                towingTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                providerEnRouteTextView.setText(R.string.home_allstate_request_provider_picked_car)
                providerEnRouteTextView.setTextColor(textBlackColor)
                status2Image.setColorFilter(textBlackColor)
                findProviderTextView.setTextColor(textBlackColor)
                status1Image.setColorFilter(textBlackColor)
                setFindProviderText(providerName)
            }
            // On site: step two is active and bold with the arrived text, and step three stays in
            // the "off" colour.
            AllstateRequestStatus.ONSITE -> {
                towingTextView.setTextColor(textOffColor)
                providerEnRouteTextView.setText(R.string.home_allstate_request_provider_arrived)
                providerEnRouteTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                providerEnRouteTextView.setTextColor(textOnColor)
                status2Image.setColorFilter(textOnColor)
                findProviderTextView.setTextColor(textBlackColor)
                status1Image.setColorFilter(textBlackColor)
                status3Image.setColorFilter(textOffColor)
                towingTextView.setTextColor(textOffColor)
                setFindProviderText(providerName)
            }
            // Approaching and en route both make step two active. Approaching also swaps in its
            // own text, while en route keeps the text the reset set.
            AllstateRequestStatus.APPROACHING -> {
                providerEnRouteTextView.setText(R.string.home_allstate_request_provider_approaching)
                providerEnRouteTextView.setTextColor(textOnColor)
                status2Image.setColorFilter(imageOnColor1)
                findProviderTextView.setTextColor(textBlackColor)
                status1Image.setColorFilter(textBlackColor)
                setFindProviderText(providerName)
            }
            AllstateRequestStatus.ENROUTE -> {
                status2Image.setColorFilter(imageOnColor1)
                providerEnRouteTextView.setTextColor(textOnColor)
                findProviderTextView.setTextColor(textBlackColor)
                status1Image.setColorFilter(textBlackColor)
                setFindProviderText(providerName)
            }
            // Booked keeps step one active from the reset and only puts the provider name in place
            // of the searching text.
            AllstateRequestStatus.BOOKED -> {
                setFindProviderText(providerName)
            }
            // An unknown status hides all three steps and both connecting lines, so no progress is
            // shown.
            AllstateRequestStatus.UNKNOWN -> {
                findProviderTextView.visibility = View.GONE
                status1Image.visibility = View.GONE
                line1.visibility = View.GONE
                providerEnRouteTextView.visibility = View.GONE
                status2Image.visibility = View.GONE
                line2.visibility = View.GONE
                towingTextView.visibility = View.GONE
                status3Image.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * A null provider name shows the unknown-provider text; a non-null name is shown as given,
     * even if it is empty.
     */
    private fun setFindProviderText(providerName: String?) {
        if (providerName != null) {
            findProviderTextView.text = providerName
        } else {
            findProviderTextView.setText(R.string.roadside_assistance_unknown)
        }
    }

    /**
     * Baseline for every status: step one visible and active with the searching text, and step two
     * visible in the "off" colour. Step three and its line are shown in the "off" colour only when
     * isTow is true, otherwise hidden.
     */
    private fun resetRoadsideRequestCardView(isTow: Boolean) {
        findProviderTextView.visibility = View.VISIBLE
        status1Image.visibility = View.VISIBLE
        findProviderTextView.setText(R.string.home_allstate_request_finding_provider)
        findProviderTextView.setTextColor(textOnColor)
        status1Image.setColorFilter(imageOnColor1)

        line1.visibility = View.VISIBLE
        providerEnRouteTextView.visibility = View.VISIBLE
        status2Image.visibility = View.VISIBLE
        status2Image.setColorFilter(textOffColor)
        providerEnRouteTextView.setTextColor(textOffColor)
        providerEnRouteTextView.setText(R.string.home_allstate_request_provider_en_route)

        if (!isTow) {
            line2.visibility = View.GONE
            towingTextView.visibility = View.GONE
            status3Image.visibility = View.GONE
        } else {
            line2.visibility = View.VISIBLE
            towingTextView.visibility = View.VISIBLE
            status3Image.visibility = View.VISIBLE
            status3Image.setColorFilter(textOffColor)
            towingTextView.setTextColor(textOffColor)
            towingTextView.setText(R.string.home_allstate_request_towing_to_mechanic)
        }
    }

    /**
     * Every click target wired above ends here, so the listener cannot tell the text button, the
     * image button and the whole card apart.
     */
    override fun onClick(v: View) {
        listener.onCardActionClicked()
    }

    /**
     * Returning true consumes the long press, so no click is delivered for the same touch.
     */
    override fun onLongClick(v: View): Boolean {
        listener.onLong()
        return true
    }

    /**
     * Implemented by the screen that hosts the card, which receives taps and long presses without
     * any card or view argument.
     */
    interface ContextualCardListener {
        fun onCardActionClicked()
        fun onLong()
    }
}
