/*
 * Builds the settings screen from an XML resource and wires its preferences to app behaviour: a
 * data-saving switch, a cache-clearing button and an about entry that checks for a new version.
 * The version check registers a callback on a data provider before starting it, and the callback
 * reads its results from shared fields on FyDrawingCommon. Results go back to the UI through the
 * fragment's view, and an update dialog is offered at most once at a time.
 */
package com.talrara.drawing.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.text.TextUtils
import android.widget.Toast

import com.talrara.drawing.HqDrawingApp
import com.talrara.drawing.R
import com.talrara.drawing.controls.HqButtonPreference
import com.talrara.drawing.provider.FYDataProvider
import com.talrara.drawing.utils.FyDrawingCommon
import com.talrara.drawing.utils.HqDrawingOptions
import com.melnoto.fileutils.QhDataCleanManager
import com.melnoto.netutils.QhWebUtils

class HqSettingsFragment : PreferenceFragment() {
    /**
     * True only while an update dialog is on screen; set after show succeeds and cleared by the
     * dismiss listener.
     */
    private var FIsUpdateDialogShowing: Boolean = false

    private fun ClearCache() {
        try {
            // Any failure is swallowed, so the completion toast appears even if cleaning throws.
            QhDataCleanManager.cleanExternalCache(activity)
        } catch (e: Exception) {

        }

        Toast.makeText(activity, R.string.clearcache_completed, Toast.LENGTH_LONG).show()
    }

    internal fun ShowUpdateDialog(version: String, description: String, url: String) {
        if (FIsUpdateDialogShowing) {
            return
        }

        val builder = AlertDialog.Builder(activity)
        // The negative button opens the given url; the positive button only closes the dialog.
        builder.setNegativeButton(R.string.upgrade, DialogInterface.OnClickListener { di, i -> QhWebUtils.OpenLink(activity, url) })
        builder.setPositiveButton(R.string.notnow, null)
        builder.setTitle(getString(R.string.newversion, version))
        val format = getString(R.string.upgradenewverinfo)
        // The format string receives the version first, then the description.
        val message = String.format(format, version, description)
        builder.setMessage(message)
        builder.setOnDismissListener { dialog ->
            dialog.dismiss()
            FIsUpdateDialogShowing = false
        }

        try {
            builder.show()
            // Set only if show does not throw, so a failed attempt leaves later calls free to
            // retry.
            FIsUpdateDialogShowing = true
        } catch (e: Exception) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.pref_settings)

        val preference = findPreference("savemobiledata") as SwitchPreference
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, o ->
            val booleanValue = o as Boolean
            // Copies the new value into the shared options object; returning true lets the switch
            // store it.
            HqDrawingOptions.instance!!.netRemindOn = booleanValue
            true
        }
        val preference2 = findPreference("pref_clearcache") as HqButtonPreference
        preference2.setButtonTitle(getString(R.string.clearcache))
        preference2.OnButtonClicked = { ClearCache() }

        val preference3 = findPreference("pref_about")
        preference3.summary = getString(R.string.version,
                HqDrawingApp.instance.version)
        preference3.setOnPreferenceClickListener {
            preference3.summary = getString(R.string.checkingnewver)
            val provider = FYDataProvider(HqDrawingApp.instance.imei)
            // The callback is registered before CheckNewVersion so the result is delivered to it.
            provider.SetDataProviderEvent(object : FYDataProvider.IFyDataProviderEvent {
                override fun OnGetUpdateInfo() {
                    // Both version and description must be non-empty for a newer version to be
                    // reported; otherwise the summary shows a fixed literal.
                    if (!TextUtils.isEmpty(FyDrawingCommon.FNewVersion) && !TextUtils.isEmpty(FyDrawingCommon.FNewVerDesc)) {
                        val v = view
                        // The view is null when the fragment has no view, in which case no update
                        // is shown.
                        if (v != null) {
                            v.post {
                                preference3.summary = getString(R.string.newversioninfo, HqDrawingApp.instance.version, getString(R.string.newversion, FyDrawingCommon.FNewVersion))
                                ShowUpdateDialog(FyDrawingCommon.FNewVersion, FyDrawingCommon.FNewVerDesc, FyDrawingCommon.FNewVerUrl)
                            }
                        }
                    } else {
                        val v = view
                        if (v != null) {
                            v.post { preference3.summary = getString(R.string.newversioninfo, HqDrawingApp.instance.version, "已经是最新版本") }
                        }
                    }
                }
            })
            provider.CheckNewVersion(HqDrawingApp.instance.version)
            // Returning true marks the click as handled.
            true
        }
    }

}
