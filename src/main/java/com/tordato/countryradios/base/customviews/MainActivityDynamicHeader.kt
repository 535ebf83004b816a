package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import com.garlano.android.inflater
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrIncludeSearchBarPlaceholderAlternativeBinding
import com.tordato.countryradios.databinding.CrMainHeaderWithLogoAlternativeBinding
import com.tordato.countryradios.databinding.CrMainHeaderWithoutLogoAlternativeBinding

/**
 * A dynamic header that is updated depending on the remote config value.
 * Action result is available with [setOnSearchClickListener]
 */
class MainActivityDynamicHeader : FrameLayout {
    private var searchBoxAlternative: CrIncludeSearchBarPlaceholderAlternativeBinding? = null

    lateinit var listingType: ListingTypeAlternativeView
        private set
    lateinit var btnSettings: ImageButton
        private set
    var appIcon: ImageView? = null
        private set
    private var radiofmCountryButton: AppCompatImageButton? = null
    /**
     * This is a read-only view of the country button, typed as a plain ImageButton.
     */
    val countryButton: ImageButton?
        get() = radiofmCountryButton

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0, 0) {
        val inflater = context.inflater
        // The version is read only once, at construction; a later remote config change takes
        // effect only when the header is inflated again.
        when (headerVersion) {
            HeaderVersion.AlternativeWithoutIcon -> {
                // Inflates, attaches to this header and checks all required children
                val binding = CrMainHeaderWithoutLogoAlternativeBinding.inflate(inflater, this, true)
                searchBoxAlternative = binding.searchBar
                listingType = binding.orderingBar
                // With no logo, appIcon stays null, so callers must handle a missing icon.
                appIcon = null
                radiofmCountryButton = binding.ibCurrentCountry
                btnSettings = binding.btnSettings
            }

            HeaderVersion.AlternativeWithIcon -> {
                val binding = CrMainHeaderWithLogoAlternativeBinding.inflate(inflater, this, true)
                searchBoxAlternative = binding.searchBar
                listingType = binding.orderingBar
                appIcon = binding.appIcon
                radiofmCountryButton = binding.ibCurrentCountry
                btnSettings = binding.btnSettings
            }
        }
    }

    enum class HeaderVersion {
        AlternativeWithoutIcon,
        AlternativeWithIcon,
    }

    private val headerVersion: HeaderVersion
        get() {
            return when {
                // If this is the IDE's rendering mode, just display the alternative with logo
                isInEditMode -> HeaderVersion.AlternativeWithIcon
                !CountryRadiosApplication.getInstance().uiRemoteConfig.showAppIcon -> HeaderVersion.AlternativeWithoutIcon

                else -> HeaderVersion.AlternativeWithIcon
            }
        }

    /**
     * Sets the click listener on the search bar, once the search box is bound.
     */
    fun setOnSearchClickListener(l: OnClickListener?) {
        // While no search bar is bound, this does nothing and any earlier listener stays.
        if (searchBoxAlternative?.root != null) {
            searchBoxAlternative?.root?.setOnClickListener(l)
        }
    }
}
