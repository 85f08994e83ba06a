/*
 * Lets the user pick a car's make, year and model from lists served by SFApi, then finds and shows
 * a matching vehicle image. When the view is created, the years and makes are requested and the
 * vehicle is loaded through a LoaderManager. Each response stores its list, and values from the
 * VIN or from pre-filled stored data are selected automatically. Once both a make and a year are
 * set, models are requested. Once a model is set, the vehicle's colour list is requested and an
 * image URL is loaded with Picasso. The action button hands the final make, year and model to the
 * host activity.
 */
package io.moj.mobile.android.motion.ui.features.vehicles.photoPicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.loader.app.LoaderManager

import com.squareup.picasso.Picasso

import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.Vehicle
import io.moj.mobile.android.motion.R
import io.moj.mobile.android.motion.data.MojioClient
import io.moj.mobile.android.motion.data.callback.LoggingCallback
import io.moj.mobile.android.motion.data.loader.VehicleLoaderCallbacks
import io.moj.mobile.android.motion.ui.settings.cars.edit.image.CarImageSelectionActivity
import io.moj.mobile.android.motion.ui.shared.AlertDialogFragment
import io.moj.mobile.android.motion.ui.shared.SingleChoicePickerDialog
import io.moj.mobile.android.motion.util.extension.app
import io.moj.mobile.module.utility.android.extension.TAG
import io.moj.mobile.module.utility.android.extension.resolveColorAttr
import io.moj.motion.base.core.BaseFragment
import io.moj.motion.base.core.model.vehicles.Model
import io.moj.motion.base.core.model.vehicles.VehicleSimpleDescription
import io.moj.motion.base.core.model.vehicles.VehiclesStorage
import io.moj.motion.base.util.setTitleSupportForAccessibility
import io.moj.motion.data.api.SFApi

import java.lang.ref.WeakReference

import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin

import retrofit2.Call
import retrofit2.Response

/**
 * Responses can arrive in any order, so each handler checks which of year, make and model are
 * already set before it moves the chain forward.
 */
class CarPhotoPickerFragment : BaseFragment(), VehicleLoaderCallbacks.Listener {

    /**
     * Implemented by the host activity, which onAttach casts to this type. Called only when an
     * image is shown and all three values are set.
     */
    interface OnVehicleSelectedListener {
        fun onVehicleSelected(make: String, year: String, model: String)
    }

    companion object {
        private val TAG = CarPhotoPickerFragment::class.java.simpleName

        private const val ARG_VEHICLE_ID = "ARG_VEHICLE_ID"
        private const val ARG_DATA_FOUND = "ARG_DATA_FOUND"
        /**
         * Passed to initLoader in onViewCreated.
         */
        private const val LOADER_ID_VEHICLE = 0

        private const val TAG_MAKE_PICKER = "TAG_MAKE_PICKER"
        private const val TAG_YEAR_PICKER = "TAG_YEAR_PICKER"
        private const val TAG_MODEL_PICKER = "TAG_MODEL_PICKER"

        /**
         * Each request code is paired with the tag of the same picker. onActivityResult routes
         * results by code, and onResume restores each code under its tag.
         */
        private const val REQUEST_CODE_MAKE = 0
        private const val REQUEST_CODE_YEAR = 1
        private const val REQUEST_CODE_MODEL = 2

        /**
         * The vehicle ID is required: onCreate reads it with a non-null assertion and throws if it
         * is absent.
         */
        fun newInstance(vehicleId: String, dataFound: Boolean): CarPhotoPickerFragment
            = CarPhotoPickerFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_VEHICLE_ID, vehicleId)
                putBoolean(ARG_DATA_FOUND, dataFound)
            }
        }

        /**
         * Handles the vehicle colour list for the current year, model and make. A success with a
         * null body stores an empty list before displayCurrentColor picks a colour. The fragment
         * is held weakly, so a response that arrives after the fragment is gone is ignored.
         */
        private class OnGetVehicleColorCallback(parent: CarPhotoPickerFragment)
            : LoggingCallback<List<VehicleSimpleDescription>>(parent.context, parent.TAG) {

            private val parentRef = WeakReference(parent)

            override fun onCallbackResponse(call: Call<List<VehicleSimpleDescription>>, response: Response<List<VehicleSimpleDescription>>) {
                // Drops the response when the fragment has already been collected.
                val parent = parentRef.get() ?: return

                if (response.isSuccessful) {
                    parent.dialogHelper?.dismissProgress()
                    @Suppress("UNCHECKED_CAST")
                    (response.body() as List<VehicleSimpleDescription>?)?.let {
                        parent.colorList = it
                    } ?: kotlin.run {
                        parent.colorList = arrayListOf()
                        parent.showUnsupportedCar()
                    }

                    parent.displayCurrentColor(parent.vehicleId)

                } else if (response.code() == 404) {
                    parent.showUnsupportedCar()
                } else {
                    parent.onApiError()
                }
            }

            override fun onCallbackFailure(call: Call<List<VehicleSimpleDescription>>, t: Throwable) {
                Log.e(this.TAG, "Error retrieving model trims from VehicleImageAPI", t)
                parentRef.get()?.onApiError()
            }
        }

        /**
         * Stores the year list and picks a year to preselect. For example, with no chosen year and
         * a VIN year of 2018, yearString is "2018" and onYearSelected("2018") runs. If the vehicle
         * has not loaded yet, onVehicleLoaded selects its VIN year later.
         */
        private class OnGetYearsCallback(parent: CarPhotoPickerFragment)
            : LoggingCallback<List<String>>(parent.context, parent.TAG) {

            private val parentRef = WeakReference(parent)

            override fun onCallbackResponse(call: Call<List<String>>, response: Response<List<String>>) {
                val parent = parentRef.get() ?: return
                if (response.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    parent.years = response.body() as List<String>?

                    // Use the selected year, else the VIN year, else the stored year if it was pre-filled
                    val yearString = parent.year
                            ?: parent.vehicle?.vinDetails?.year?.toString()
                            ?: parent.storedVehicle?.vehicleImage?.year.takeIf {
                                parent.storedVehicle?.vehicleImage?.isDataPreFilled == true
                            }

                    // When no year can be found, showUnsupportedCar runs. Because year is still
                    // null, it only hides the image and shows no dialog.
                    yearString?.let {
                        parent.dialogHelper?.dismissProgress()
                        // A year of "0" is not selected
                        if (yearString != "0") {
                            parent.onYearSelected(yearString)
                        }
                    } ?: kotlin.run { parent.showUnsupportedCar() }
                } else {
                    parent.onApiError()
                }
            }

            override fun onCallbackFailure(call: Call<List<String>>, t: Throwable) {
                Log.e(this.TAG, "Error retrieving year list from VehicleImageAPI", t)
                parentRef.get()?.onApiError()
            }
        }

        /**
         * Stores the make list, then lets onMakesRetrieved pick a make if one is known.
         */
        private class OnGetMakesCallback(parent: CarPhotoPickerFragment)
            : LoggingCallback<List<String>>(parent.context, parent.TAG) {

            private val parentRef = WeakReference(parent)

            override fun onCallbackResponse(call: Call<List<String>>, response: Response<List<String>>) {
                val parent = parentRef.get() ?: return

                if (response.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    parent.makes = response.body() as List<String>?
                    parent.onMakesRetrieved()
                } else {
                    parent.onApiError()
                }
            }

            override fun onCallbackFailure(call: Call<List<String>>, t: Throwable) {
                Log.e(this.TAG, "Error retrieving make list from VehicleImageAPI", t)
                parentRef.get()?.onApiError()
            }
        }

        /**
         * initialLoad is true when models are requested after a make is chosen automatically or by
         * the user, and false when the user taps the model field. The first case selects a model;
         * the second opens the model picker.
         */
        private class OnGetModelsCallback(parent: CarPhotoPickerFragment, val initialLoad: Boolean)
            : LoggingCallback<List<Model>>(parent.context, parent.TAG) {

            private val parentRef = WeakReference(parent)

            override fun onCallbackResponse(call: Call<List<Model>>, response: Response<List<Model>>) {
                val parent = parentRef.get() ?: return
                // Progress is dismissed for success and failure alike, before any branch.
                parent.dialogHelper?.dismissProgress()

                if (response.isSuccessful) {
                    @Suppress("UNCHECKED_CAST")
                    parent.models = response.body() as List<Model>?

                    if (initialLoad) {
                        // Text differing from the hint means a model is already shown, for example
                        // after an earlier selection.
                        if (parent.modelTextView.text != parent.hintText) {
                            // When the shown year equals the VIN year, for example "2018" ==
                            // "2018", the image is requested without checking the shown model
                            // against the new list.
                            if (parent.yearTextView.text == parent.vehicle?.vinDetails?.year.toString()) {
                                parent.tryObtainVehicleImage()
                                return
                            }
                            // Check whether the shown model is still on the retrieved list
                            val names = parent.models?.map { it.name }
                            // A null list cannot disprove the shown model, so it is kept.
                            if (names == null || names.contains(parent.modelTextView.text)) {
                                parent.tryObtainVehicleImage()
                                return
                            }
                            // Reset the model when it is no longer on the retrieved list
                            parent.model?.name = null
                            parent.modelTextView.text = parent.hintText
                            parent.context?.resolveColorAttr(R.attr.bodyTextTwoColor)?.let { color ->
                                parent.modelTextView.setTextColor(color)
                            }
                        }

                        // After a reset, model?.name is null, so the pre-filled stored model is
                        // the only fallback. A model seeded from the VIN in onVehicleLoaded is
                        // used before it.
                        val modelString: String? = parent.model?.name
                                ?: parent.storedVehicle?.vehicleImage?.model.takeIf { parent.storedVehicle?.vehicleImage?.isDataPreFilled == true }
                        modelString?.let {
                            parent.onModelSelected(it)
                        } ?: run {
                            parent.showUnsupportedCar()
                        }
                    } else {
                        // Model.year and the selected year are both strings. Year "2018" keeps
                        // Model("Civic", "2018") and drops Model("Civic", "2017").
                        parent.models?.let { models ->
                            // Only list strings for models with the currently selected year.
                            val modelList = models
                                .filter { it.name != null && it.year == parent.year }
                                .map { it.name!! } // filter shows that the name is not null
                                .sorted() // sort names alphabetically

                            // With no models for this year, no picker opens. The error dialog is
                            // shown only when both a year and a make are set.
                            if (modelList.isEmpty()) {
                                if (parent.year != null && parent.make != null) {
                                    parent.showErrorDialog()
                                }
                                return
                            }

                            // The picker preselects the shown model text, and its choice comes
                            // back through onActivityResult under REQUEST_CODE_MODEL.
                            val parentFragmentManager = parent.parentFragmentManager
                            SingleChoicePickerDialog.newInstance(
                                parent.getString(R.string.car_image_picker_hint),
                                modelList,
                                parent.modelTextView.text?.toString(),
                                R.string.car_image_picker_model_label
                            ).apply {
                                    setTargetFragment(parent, REQUEST_CODE_MODEL)
                                }
                                .show(parentFragmentManager, TAG_MODEL_PICKER)
                        }
                    }
                }
                else {
                    parent.onApiError()
                }
            }

            override fun onCallbackFailure(call: Call<List<Model>>, t: Throwable) {
                Log.e(this.TAG, "Error retrieving model list from VehicleImageAPI", t)
                parentRef.get()?.onApiError()
            }
        }
    }

    /**
     * Computed once on first use. If there is no context or client at that moment, a null is kept,
     * and every request method then does nothing.
     */
    private val sfApi: SFApi? by lazy { context?.app?.get<MojioClient>()?.sfApi }

    /**
     * Assigned in onCreate from the arguments.
     */
    private lateinit var vehicleId: String
    private var vehicle: Vehicle? = null

    /**
     * Each list stays null until its response arrives. The make and year click listeners do
     * nothing while their list is null.
     */
    private var makes: List<String>? = null
    private var years: List<String>? = null
    private var models: List<Model>? = null

    /**
     * Make views are nullable. Every other view is lateinit and must not be touched before
     * onCreateView.
     */
    private var makeTextView: TextView? = null
    private var makeLabelTextView: TextView? = null
    private lateinit var yearTextView: TextView
    private lateinit var modelTextView: TextView
    private lateinit var modelLabelTextView: TextView
    private lateinit var vehicleImageView: ImageView
    private lateinit var actionButton: TextView
    private lateinit var noColorsMessageTextView: TextView

    /**
     * Current selections. The unsupported paths store a value even when it is not in the fetched
     * list, so these can hold values the API did not return.
     */
    private var year: String? = null
    private var make: String? = null
    private var model: Model? = null

    /**
     * Set in onViewCreated. The models callback compares the model view's text with it to tell
     * whether a model is shown.
     */
    private lateinit var hintText: String
    /**
     * The setter shows or hides both the action button and the image, and clears the drawable when
     * false. It reads lateinit views, so it must only be set after onCreateView.
     */
    private var imageFound: Boolean = false
        set(value) {
            field = value
            actionButton.visibility = if (field) View.VISIBLE else View.GONE
            vehicleImageView.visibility = if (field) View.VISIBLE else View.GONE
            if (!field) {
                vehicleImageView.setImageDrawable(null)
            }
        }

    /**
     * Kept so that onDetach can cancel any request still pending.
     */
    private var vehicleMakesApiCall: Call<List<String>>? = null
    private var vehicleYearsApiCall: Call<List<String>>? = null
    private var vehicleModelsApiCall: Call<List<Model>>? = null
    private var vehicleImageApiCall: Call<List<VehicleSimpleDescription>>? = null

    private var listener: OnVehicleSelectedListener? = null
    private var storedVehicle: VehiclesStorage.Vehicle? = null
    /**
     * Filled by the colour callback and read by displayCurrentColor.
     */
    private var colorList: List<VehicleSimpleDescription> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vehicleId = requireArguments().getString(ARG_VEHICLE_ID)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_car_photo_picker, container, false).apply {
        this@CarPhotoPickerFragment.setTitleSupportForAccessibility(getString(R.string.car_image_picker_title))
        makeTextView = findViewById(R.id.txt_make)
        makeLabelTextView = findViewById(R.id.txt_make_label)
        yearTextView = findViewById(R.id.txt_year)
        modelTextView = findViewById(R.id.txt_model)
        modelLabelTextView = findViewById(R.id.txt_model_label)
        vehicleImageView = findViewById(R.id.img_car_image)
        actionButton = findViewById(R.id.btn_select_color)
        noColorsMessageTextView = findViewById(R.id.txt_no_colors_message)

        // The model field stays disabled, and a disabled view ignores clicks, until
        // enableModelSelection sees both a make and a year.
        modelTextView.isEnabled = false

        makeTextView?.setOnClickListener {
            // The make picker lists makes alphabetically and preselects the shown make.
            makes?.let {
                val parentFragmentManager = parentFragmentManager
                SingleChoicePickerDialog.newInstance(
                    getString(R.string.car_image_picker_hint),
                    it.sorted(),
                    makeTextView?.text?.toString(),
                    R.string.car_image_picker_make_label
                ).apply {
                        setTargetFragment(this@CarPhotoPickerFragment, REQUEST_CODE_MAKE)
                    }
                    .show(parentFragmentManager, TAG_MAKE_PICKER)
            }
        }

        yearTextView.setOnClickListener {
            years?.let {
                val parentFragmentManager = parentFragmentManager
                SingleChoicePickerDialog.newInstance(
                    getString(R.string.car_image_picker_hint),
                    it.filter { it.isNotEmpty() }.sortedDescending(),
                    yearTextView.text?.toString(),
                    R.string.car_image_picker_year_label
                ).apply {
                        setTargetFragment(this@CarPhotoPickerFragment, REQUEST_CODE_YEAR)
                    }
                    .show(parentFragmentManager, TAG_YEAR_PICKER)
            }
        }

        modelTextView.setOnClickListener {
            // initialLoad = false makes the response open the picker instead of auto-selecting a
            // model.
            retrieveModel(initialLoad = false)
        }

        actionButton.setOnClickListener {
            // Nothing is reported until an image is shown and make, year and model name are all
            // non-null.
            if (imageFound && year != null && make != null && model?.name != null) {
                listener?.onVehicleSelected(make!!, year!!, model!!.name!!)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read here so that the years, makes and models callbacks can fall back to pre-filled
        // stored values.
        storedVehicle = VehiclesStorage.getVehicle(vehicleId)

        // Must be set before any models response compares the model text with it.
        hintText = getString(R.string.car_image_picker_hint)

        context?.apply {
            // The loader hands the vehicle to onVehicleLoaded, which may run before or after the
            // years response.
            LoaderManager.getInstance(this@CarPhotoPickerFragment)
                .initLoader(
                    LOADER_ID_VEHICLE,
                    VehicleLoaderCallbacks.newArguments(vehicleId),
                    VehicleLoaderCallbacks.newInstance(this, this@CarPhotoPickerFragment)
                )
        }

        // Both requests run at once. Whichever of years or makes arrives second drives the chain,
        // because onYearSelected calls onMakesRetrieved when makes are already present.
        retrieveYears()
        retrieveMakesNoYear()
    }

    private fun retrieveYears() {
        vehicleYearsApiCall = sfApi?.years()?.also {
            it.enqueue(OnGetYearsCallback(this))
        }
    }

    private fun retrieveMakesNoYear() {
        vehicleMakesApiCall = sfApi?.makes()?.also {
            it.enqueue(OnGetMakesCallback(this))
        }
    }

    /**
     * Does nothing unless both year and make are set. The default of true matches the automatic
     * path through onMakesRetrieved.
     */
    private fun retrieveModel(initialLoad: Boolean = true) {
        if (year != null && make != null) {
            vehicleModelsApiCall = sfApi?.models(make!!, year!!)?.also {
                it.enqueue(OnGetModelsCallback(this, initialLoad))
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the activity does not implement the interface, and the selection is then never
        // reported.
        listener = activity as? OnVehicleSelectedListener
    }

    override fun onDetach() {
        super.onDetach()
        // Stops pending requests so that their callbacks do not run against a detached fragment.
        vehicleImageApiCall?.cancel()
        vehicleMakesApiCall?.cancel()
        vehicleYearsApiCall?.cancel()
        vehicleModelsApiCall?.cancel()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Called once per picker, pairing each tag with the request code used when that picker was
        // shown.
        restoreTargetFragment(TAG_MAKE_PICKER, this, REQUEST_CODE_MAKE)
        restoreTargetFragment(TAG_YEAR_PICKER, this, REQUEST_CODE_YEAR)
        restoreTargetFragment(TAG_MODEL_PICKER, this, REQUEST_CODE_MODEL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A picker result whose code is RESULT_OK is passed on. A cancelled picker changes
        // nothing.
        when (requestCode) {
            REQUEST_CODE_MAKE -> if (resultCode == Activity.RESULT_OK) {
                onMakeSelected(SingleChoicePickerDialog.getSelectionFromResult(data))
            }
            REQUEST_CODE_YEAR -> if (resultCode == Activity.RESULT_OK) {
                onYearSelected(SingleChoicePickerDialog.getSelectionFromResult(data))
            }
            REQUEST_CODE_MODEL -> if (resultCode == Activity.RESULT_OK) {
                onModelSelected(SingleChoicePickerDialog.getSelectionFromResult(data))
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Seeds the model from the VIN only if none is set yet, storing the VIN model name with its
     * year as a string.
     */
    override fun onVehicleLoaded(vehicle: Vehicle?) {
        this.vehicle = vehicle

        if (model == null) {
            this.vehicle?.vinDetails?.let {
                model = Model(it.model, it.year.toString())
            }
        }
        // Years that came before the vehicle found no year of its VIN to select: it is selected now.
        if (year == null && years != null) vehicle?.vinDetails?.year?.let { onYearSelected(it.toString()) }
    }

    /**
     * Choosing the year already shown returns at once, so nothing is refetched. A year missing
     * from the list is still stored and shown, but marks the car unsupported. A listed year, for
     * example "2018", enables the model field when a make is set and then resolves the make.
     */
    private fun onYearSelected(year: String?) {
        if (yearTextView.text == year) return
        this.noColorsMessageTextView.visibility = View.GONE
        if (year == null) return

        val key = years?.find { it == year }

        if (key == null) {
            this.year = year
            yearTextView.text = year
            showUnsupportedCar()
            return
        }

        this.year = key
        yearTextView.text = key
        context?.resolveColorAttr(R.attr.bodyTextOneColor)?.let {
            yearTextView.setTextColor(it)
        }
        enableModelSelection(make != null && this.year != null)

        // Makes that are missing or empty are requested again. Otherwise a make is picked from the
        // list already held.
        if (makes.isNullOrEmpty()) {
            retrieveMakesNoYear()
        } else {
            onMakesRetrieved()
        }
    }

    /**
     * The make comes first from the current choice, then from the VIN, then from a pre-filled
     * stored make. If none is found, nothing further happens.
     */
    private fun onMakesRetrieved() {
        val makeString: String? = make ?: vehicle?.vinDetails?.make?.toString()
            ?: storedVehicle?.vehicleImage?.make.takeIf { storedVehicle?.vehicleImage?.isDataPreFilled == true }

        makeString?.let {
            dialogHelper?.dismissProgress()
            onMakeSelected(it)
            // Requests models only if a year is also set. Otherwise onYearSelected comes back here
            // once it has a year.
            retrieveModel()
        }
    }

    private fun onMakeSelected(make: String?) {
        this.noColorsMessageTextView.visibility = View.GONE

        // The match ignores case, and the list's spelling is stored. For example, "HONDA" matched
        // to "Honda" is kept as "Honda".
        val key = makes?.find { it.equals(make, ignoreCase = true) }

        if (key == null) {
            this.make = make
            makeTextView?.text = make
            showUnsupportedCar()
            return
        }

        // Changing an already-set make clears the model, hides the image and resets the model view
        // to the hint.
        if (this.make != null && this.make != make) deselectModelView()

        this.make = key
        makeTextView?.text = key

        context?.resolveColorAttr(R.attr.bodyTextOneColor)?.let {
            makeTextView?.setTextColor(it)
        }

        enableModelSelection(this.make != null && year != null)
    }

    private fun deselectModelView() {
        // Returns early when not attached, because there is no context to read the hint text and
        // colour from.
        if (!isAdded) return
        model = null
        context?.let { context ->
            modelTextView.text = context.getString(R.string.car_image_picker_hint)
            modelTextView.setTextColor(context.resolveColorAttr(R.attr.bodyTextTwoColor))
        }
        imageFound = false
    }

    /**
     * Matches the model name against the fetched models, ignoring case. A match uses the list's
     * spelling and requests the image.
     */
    private fun onModelSelected(model: String?) {
        this.noColorsMessageTextView.visibility = View.GONE

        val key = models?.firstOrNull { it.name.equals(model, ignoreCase = true) }

        if (key == null) {
            // An unmatched name is kept as a Model with the current year, so the action guard and
            // showUnsupportedCar still see a model name.
            this.model = Model(model, year)
            modelTextView.text = model
            showUnsupportedCar()
            return
        }

        this.model = key
        modelTextView.text = key.name
        context?.resolveColorAttr(R.attr.bodyTextOneColor)?.let {
            modelTextView.setTextColor(it)
        }

        tryObtainVehicleImage()
    }

    /**
     * Besides enabling the field, dims or brightens the model label to match.
     */
    private fun enableModelSelection(enable: Boolean) {
        modelTextView.isEnabled = enable
        context?.let {
            modelLabelTextView.setTextColor(
                it.resolveColorAttr(if (enable) R.attr.bodyTextOneColor else R.attr.bodyTextTwoColor))
        }
    }

    /**
     * Always hides the image. The error dialog appears only once year, make and model name are all
     * set, so partial selections fail silently.
     */
    private fun showUnsupportedCar() {
        dialogHelper?.dismissProgress()
        imageFound = false
        if (year != null && make != null && model?.name != null) {
            showErrorDialog()
        }
    }

    private fun showErrorDialog() {
        // Several paths can call this in a row. The tag lookup keeps a second alert from stacking
        // while one is shown, and the isAdded check prevents use of the fragment manager while
        // detached.
        if (!isAdded || parentFragmentManager.findFragmentByTag(AlertDialogFragment::class.java.simpleName) != null) return

        context?.let {
            AlertDialogFragment.newInstance(
                it.getString(R.string.car_image_picker_unsupported_message),
                it.getString(R.string.car_image_picker_button_continue),
                null,
                null,
                true,
                null
            ).apply {
                show(this@CarPhotoPickerFragment.parentFragmentManager, AlertDialogFragment::class.java.simpleName)
            }
        }
    }

    /**
     * A non-null URL shows the image and the action button. A null URL is handed to onApiError.
     */
    private fun onImageRetrieved(url: String?) {
        dialogHelper?.dismissProgress()
        this@CarPhotoPickerFragment.noColorsMessageTextView.visibility = View.GONE
        // Checked after dismissing progress, so progress is cleared even when the fragment is no
        // longer attached.
        if (!isAdded) return

        if (url != null) {
            imageFound = true
            getKoin().get<Picasso>().load(url)
                .apply {
                    // Izmo images are fitted and centered inside the view
                    if (url.contains(getString(R.string.vehicle_image_izmo_url_sign))) fit().centerInside()
                }
                .into(vehicleImageView)
        } else {
            imageFound = false
            onApiError()
        }
    }

    private fun onColorsNotFound() {
        dialogHelper?.dismissProgress()
        imageFound = false
        noColorsMessageTextView.visibility = View.VISIBLE
    }

    /**
     * Only a CarImageSelectionActivity host is told that no image was found. Any other host just
     * sees progress dismissed.
     */
    private fun onApiError() {
        dialogHelper?.dismissProgress()
        (activity as? CarImageSelectionActivity)?.onVehicleImageNotFound()
    }

    private fun tryObtainVehicleImage() {
        // The button is hidden before any check, so it stays hidden until a new image sets
        // imageFound.
        actionButton.visibility = View.GONE
        if (make == null) return
        val year = year ?: return
        val model = model?.name ?: return

        // A request is made only while the fragment is resumed. Calls made while it is paused
        // return without requesting an image.
        if (isResumed) {
            dialogHelper?.showProgress(R.string.loading)
            vehicleImageApiCall = sfApi
                ?.vehicles(year, model, make!!)
                ?.also {
                    it.enqueue(OnGetVehicleColorCallback(this))
                }
        }
    }

    /**
     * Looks for the colour whose rgb equals the stored vehicle's hex. For example, if the second
     * entry matches, i is 1 and its URL is shown. With no match, the first colour's URL is shown.
     * With an empty list, or a first entry without a URL, the car is marked unsupported.
     */
    fun displayCurrentColor(vehicleId: String) {
        val vehicleImage = VehiclesStorage.getVehicle(vehicleId)?.vehicleImage
        val i = colorList.indexOfFirst { it.rgb == vehicleImage?.hex }
        if (i >= 0) {
            onImageRetrieved(colorList[i].url)
        } else {
            colorList.firstOrNull()?.url?.let {
                onImageRetrieved(it)
            } ?: kotlin.run {
                imageFound = false
                showUnsupportedCar()
            }
        }
    }
}
