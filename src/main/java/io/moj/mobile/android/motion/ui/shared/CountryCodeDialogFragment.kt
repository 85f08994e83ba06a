/*
 * Shows a fullscreen dialog that lists countries read from a bundled JSON asset, marks and scrolls
 * to a preselected country, and returns the country the user taps. onCreateDialog builds the
 * toolbar and list, applies any country passed through newInstance, and starts LoadCountriesTask
 * to parse the asset off the main thread. The task hands the parsed collection back to
 * onCountriesLoaded, which fills the adapter and waits for the next layout pass so that
 * onListViewLayout can centre the selected row. Tapping a country sends it to onResult under
 * EXTRA_COUNTRY_CODE and closes the dialog, while the toolbar's navigation button closes it with
 * no result.
 */
package io.moj.mobile.android.motion.ui.shared

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import io.moj.java.sdk.logging.Log
import io.moj.java.sdk.model.values.Country
import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.view.ViewUtils
import io.moj.motion.base.analytics.Screen
import io.moj.motion.base.util.setupBackNavigationForAccessibility
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference

class CountryCodeDialogFragment : ResultDialogFragment(), View.OnClickListener, ViewUtils.ListLayoutListener, CountryCodeAdapter.OnCountrySelectedListener {
    private var listView: ListView? = null
    private var adapter: CountryCodeAdapter? = null

    override val screen: Screen? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(requireContext())
        val view: View = inflater.inflate(R.layout.fragment_country_code, null, false)

        val toolbar = view.findViewById<Toolbar>(io.moj.motion.data.R.id.toolbar)
        toolbar.setTitle(R.string.title_country_codes)
        toolbar.setupBackNavigationForAccessibility(R.attr.bodyTextOneColor)
        toolbar.setNavigationOnClickListener(this)

        // Both fields are set here before the task starts, which is what lets onCountriesLoaded
        // and onListViewLayout dereference them with !!.
        listView = view.findViewById(R.id.list)
        adapter = CountryCodeAdapter(requireContext())
        adapter!!.onCountrySelectedListener = this
        listView!!.adapter = adapter

        val arguments = arguments
        if (arguments != null) {
            // Arguments exist only when newInstance got a non-null country; a value that is not a
            // Country arrives as null here.
            val country = arguments.getSerializable(EXTRA_SELECTED_COUNTRY) as? Country
            adapter!!.setSelectedCountry(country)
        }

        // The task holds this fragment weakly, so if the fragment is gone before parsing ends the
        // result is dropped.
        LoadCountriesTask(this).execute()

        return AlertDialog.Builder(requireContext(), R.style.AppTheme_Dialog_Fullscreen)
                .setView(view)
                .create()
    }

    /**
     * This listener is attached only to the toolbar navigation button, so a click there closes the
     * dialog without a result.
     */
    override fun onClick(v: View) {
        dismiss()
    }

    /**
     * A null country is ignored and the dialog stays open.
     */
    override fun onCountrySelected(country: Country?) {
        if (country != null) {
            val result = Intent()
            result.putExtra(EXTRA_COUNTRY_CODE, country)
            onResult(Activity.RESULT_OK, result)

            dismiss()
        }
    }

    fun onCountriesLoaded(countries: Collection<Country>) {
        adapter!!.setData(countries)

        // Centring waits for the next global layout, when the rows added by setData have real
        // heights to measure.
        listView!!.viewTreeObserver
                .addOnGlobalLayoutListener(ViewUtils.ListViewLayoutListener(listView!!, this))
    }

    override fun onListViewLayout() {
        // Offset that puts the selected row in the middle of the list, using the row at index 1 as
        // the sample height: a list 1000 px high with 100 px rows gives (1000 - 100) / 2 = 450 px
        // from the top.
        val delta = (listView!!.height - listView!!.getChildAt(1).height) / 2
        listView!!.setSelectionFromTop(adapter!!.selectedCountryPosition, delta)
    }

    internal class LoadCountriesTask(parent: CountryCodeDialogFragment) : AsyncTask<Void?, Void?, Collection<Country>?>() {
        private val parentRef = WeakReference(parent)

        override fun doInBackground(vararg voids: Void?): Collection<Country>? {
            val parent: CountryCodeDialogFragment? = parentRef.get()
            if (parent == null) {
                Log.w(TAG, "Parent context cleaned up before countries.json could be loaded!")
                return null
            }

            try {
                // A fragment no longer attached has no context, so null is returned and
                // onPostExecute does nothing.
                val context = parent.context ?: return null
                val countriesStream = context.assets.open(COUNTRIES_ASSET)
                // The asset is parsed as a JSON object keyed by strings, and only its values are
                // kept; use closes the reader on the early return.
                JsonReader(InputStreamReader(countriesStream)).use { reader ->
                    val countries: MutableMap<String, Country> = Gson()
                            .fromJson(reader, object : TypeToken<Map<String, Country>>() {}.type)
                    return countries.values
                }
            } catch (e: IOException) {
                // On a read error the failure is logged and null is returned, so the list stays
                // empty.
                Log.e(TAG, "Could not open countries.json", e)
            }

            return null
        }

        /**
         * Runs on the main thread and passes the list on only when both the fragment and the
         * result still exist.
         */
        override fun onPostExecute(countries: Collection<Country>?) {
            val parent: CountryCodeDialogFragment? = parentRef.get()
            if (parent != null && countries != null) {
                parent.onCountriesLoaded(countries)
            }
        }
    }

    companion object {
        val TAG: String = CountryCodeDialogFragment::class.java.simpleName
        const val EXTRA_COUNTRY_CODE: String = "EXTRA_COUNTRY_CODE"
        private const val EXTRA_SELECTED_COUNTRY = "EXTRA_SELECTED_COUNTRY"
        private const val COUNTRIES_ASSET = "countries.json"

        /**
         * Arguments are attached only for a non-null selection, so a fragment created with null
         * starts with nothing selected.
         */
        fun newInstance(selected: Country?): CountryCodeDialogFragment {
            val instance = CountryCodeDialogFragment()

            if (selected != null) {
                val args = Bundle()
                args.putSerializable(EXTRA_SELECTED_COUNTRY, selected)
                instance.setArguments(args)
            }

            return instance
        }
    }
}
