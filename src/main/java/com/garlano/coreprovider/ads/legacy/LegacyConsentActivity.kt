/*
 * Shows a consent screen whose texts and button order come from Firebase Remote Config, and
 * records the user's yes or no choice. onCreate inflates the binding, sets the title, wires the
 * click listeners and shows a spinner before starting the fetch. When the fetch completes,
 * updateUI fills in the texts and showConsentLayout swaps the spinner for the layout. A button tap
 * passes the choice to LegacyAdsConsent.instance and closes the screen. The companion object
 * supplies a launch intent and a privacy-policy dialog that any activity can show.
 */
package com.garlano.coreprovider.ads.legacy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.databinding.ActivityLegacyConsentBinding
import com.garlano.coreprovider.ads.databinding.WebviewConsentLayoutBinding
import com.garlano.coreprovider.consent.LegacyAdsConsent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import timber.log.Timber

class LegacyConsentActivity : AppCompatActivity() {

    private var binding: ActivityLegacyConsentBinding? = null
    private var adsConsent: LegacyAdsConsent? = null

    /**
     * Resolves the string resource named "app_header_name" by name at runtime, and only on first
     * use; if no such resource exists, getIdentifier returns 0 and getString throws.
     */
    private val myAppName: String by lazy {
        getString(
            resources.getIdentifier("app_header_name", "string", packageName)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLegacyConsentBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        binding?.tvTitle?.text = myAppName
        this.adsConsent = LegacyAdsConsent.instance
        initClickListeners()
        showLoading()
        // The fetch is started only after showLoading, so the spinner stays visible until the
        // completion listener runs.
        firebaseRemoteConfigFetch()
    }

    private fun firebaseRemoteConfigFetch() {

        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // The listener is bound to this activity and runs on both success and failure, so the
        // layout always appears after a completed fetch, using whatever values are active at that
        // point.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this) {
            updateUI(mFirebaseRemoteConfig)
            showConsentLayout()
        }
    }

    private fun updateUI(mFirebaseRemoteConfig: FirebaseRemoteConfig) {
        // The remote value holds eight "|"-separated fields; with fewer the layout's own texts stay.
        // Field 0 is never read.
        val infoConsent = mFirebaseRemoteConfig.getString("consert_ads").split("|")
        if (infoConsent.size < 8) return


        //Title first text
        val firstText: String = infoConsent[2].replace("-app_name-", myAppName)
        // In each text field, every "-app_name-" is replaced by the header name: with the name
        // "Foo", the field "Welcome to -app_name-" becomes "Welcome to Foo". Fields after the
        // eighth are ignored.
        binding?.tvMessageFirst?.text = firstText

        //Title second text
        val secondText = infoConsent[3].replace("-app_name-", myAppName)
        binding?.tvMessageSecond?.text = secondText


        //Title third text
        val thirdText = infoConsent[4].replace("-app_name-", myAppName);
        binding?.tvMessageThird?.text = thirdText


        //Title link text
        val linkText = infoConsent[5].replace("-app_name-", myAppName);
        binding?.tvMessageLink?.text = linkText


        //Title NO BUTTON
        val textNo = infoConsent[6].replace("-app_name-", myAppName);
        binding?.btnConsentNo?.text = textNo

        //Title YES BUTTON
        val textYes = infoConsent[7].replace("-app_name-", myAppName);
        binding?.btnConsentYes?.text = textYes

        //Buttons order
        val order = infoConsent[1]
        // Only "1" puts Yes first; "2" and any other value, including an empty field, put No
        // first.
        when (order) {
            "1" -> showConsentYesFirst()
            "2" -> showConsentNoFirst()
            else -> showConsentNoFirst()
        }
    }

    private fun initClickListeners() {
        binding?.tvMessageLink?.setOnClickListener {
            showPrivacyPolicy(this)
        }

        // Each button stores the choice before finish() closes the screen.
        binding?.btnConsentYes?.setOnClickListener {
            updateConsent(true)
            finish()
        }

        binding?.btnConsentNo?.setOnClickListener {
            updateConsent(false)
            finish()
        }
    }

    private fun updateConsent(consent: Boolean) {
        // If adsConsent is null, nothing is recorded. It is assigned in onCreate before the
        // listeners are attached.
        adsConsent?.legacyConsentChanged(consent)
    }

    private fun showConsentNoFirst() {
        // removeAllViews detaches both buttons first, because addView throws when a child still
        // has a parent. Any other children of the container are dropped as well.
        binding?.crConsentButtonsContainer?.removeAllViews()
        binding?.crConsentButtonsContainer?.addView(binding?.btnConsentNo)
        binding?.crConsentButtonsContainer?.addView(binding?.btnConsentYes)
    }

    private fun showConsentYesFirst() {
        binding?.crConsentButtonsContainer?.removeAllViews()
        binding?.crConsentButtonsContainer?.addView(binding?.btnConsentYes)
        binding?.crConsentButtonsContainer?.addView(binding?.btnConsentNo)
    }

    private fun showConsentLayout() {
        // INVISIBLE rather than GONE, so the spinner keeps its space in the layout.
        binding?.pbConsentLoading?.visibility = View.INVISIBLE
        binding?.crConsentLayout?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        binding?.crConsentLayout?.visibility = View.INVISIBLE
        binding?.pbConsentLoading?.visibility = View.VISIBLE
    }

    companion object {

        fun intent(context: Context): Intent =
            Intent(context, LegacyConsentActivity::class.java)

        /**
         * Inflates a new web view on each call and shows it in an AlertDialog with a single OK
         * button. Any exception is logged, and then no dialog is shown.
         */
        fun showPrivacyPolicy(activity: Activity) {
            try {
                val webViewBinding =
                    WebviewConsentLayoutBinding.inflate(activity.layoutInflater)

                webViewBinding.webview.apply {
                    webViewClient = object : WebViewClient() {
                        // Loads every requested URL into the same web view and returns true, so
                        // navigation stays inside the dialog.
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // Keep navigation inside the dialog's web view
                            webViewBinding.webview.loadUrl(request?.url.toString())
                            return true
                        }
                    }
                    settings?.apply {
                        javaScriptEnabled = true
                    }

                    loadUrl("https://www.policy-host.example/mobile/privacy-policy/")
                }

                val dialog = AlertDialog.Builder(activity)
                    .setView(webViewBinding.root)
                    .setNegativeButton(android.R.string.ok) { _, _ -> }
                    .show()

                // getButton is called only after show(), because the dialog's buttons do not exist
                // before then.
                val negative: Button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                negative.setBackgroundResource(R.drawable.legacy_ripple_consent_close)
                negative.setTextColor(
                    ContextCompat.getColor(
                        dialog.context,
                        R.color.legacy_consent_light
                    )
                )
            } catch (e: Exception) {
                // A failure here leaves the calling activity unchanged; the error is only logged.
                Timber.e(e, "Error while loading privacy terms")
            }
        }

    }
}
