package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import com.garlano.android.inflater
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrIncludeSearchBarAlternativeBinding
import com.tordato.countryradios.databinding.CrSearchHeaderWithLogoAlternativeBinding
import com.tordato.countryradios.databinding.CrSearchHeaderWithoutLogoAlternativeBinding

/**
 * A dynamic header that is updated depending on the remote config value.
 * Access to children with [backButton] and [editText]
 */
class SearchDynamicHeaderView : RelativeLayout {
    private lateinit var searchBoxAlternative: CrIncludeSearchBarAlternativeBinding

    /**
     * These are derived from the bound search bar on each read.
     */
    val backButton: ImageButton
        get() = searchBoxAlternative.ibBack
    val editText: EditText
        get() = searchBoxAlternative.etSearch
    lateinit var listingType: ListingTypeAlternativeView
        private set
    /**
     * Always null in this header, whichever version is inflated.
     */
    val appIcon: ImageView? = null
    /**
     * Always null here as well; unlike the main header, neither layout binds a country button.
     */
    val countryButton: ImageButton? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0, 0) {
        val inflater = context.inflater
        // Both branches bind the same fields; only the inflated layout differs. The choice is read
        // only once, at construction.
        when (headerVersion) {
            HeaderVersion.AlternativeWithoutIcon -> {
                // Inflates, attaches to this header and checks all required children
                val binding = CrSearchHeaderWithoutLogoAlternativeBinding.inflate(inflater, this, true)
                searchBoxAlternative = binding.searchBar
                listingType = binding.orderingBar
            }

            HeaderVersion.AlternativeWithIcon -> {
                val binding = CrSearchHeaderWithLogoAlternativeBinding.inflate(inflater, this, true)
                searchBoxAlternative = binding.searchBar
                listingType = binding.orderingBar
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
}
