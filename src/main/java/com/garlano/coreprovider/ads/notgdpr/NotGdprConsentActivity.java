/*
 * Shows a yes-or-no ads consent screen with the app's own name and icon filled in. onCreate
 * inflates the layout and checks that each child view it needs exists. It then binds them, wires
 * the privacy-policy link and the two buttons, and replaces the placeholder word in each message
 * and button text with the app label. A tap on yes or no passes the answer to the shared
 * LegacyAdsConsent instance through updateConsent and closes the activity. The app label is looked
 * up once, lazily, and reused for the title and each rewritten text.
 */
package com.garlano.coreprovider.ads.notgdpr;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity;
import com.garlano.coreprovider.consent.LegacyAdsConsent;

import com.tordato.countryradios.databinding.ActivityNotGdprConsentBinding;

import emisoras.dominicanas.online.radio.R;

import kotlin.jvm.functions.Function0;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;

import androidx.viewbinding.ViewBindings;

public final class NotGdprConsentActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate only after every required view has been found; the click listeners and
     * text rewrites read it, so they depend on onCreate having run first.
     */
    public ActivityNotGdprConsentBinding binding;
    /**
     * Fetched in onCreate before the buttons are wired; updateConsent skips recording the answer
     * while it is null but still closes the screen.
     */
    public LegacyAdsConsent consentManager;
    public final Lazy<String> appNameLazy;

    public NotGdprConsentActivity() {
        // The label lookup needs the activity's context, which is not attached while the
        // constructor runs, so it is wrapped in a Lazy and first evaluated when getAppName is
        // called inside onCreate.
        Function0<String> appNameInitializer = () -> getApplicationInfo().loadLabel(getPackageManager()).toString();
        appNameLazy = LazyKt.lazy(appNameInitializer);
    }

    /**
     * The first call runs the package manager lookup and every later call returns the cached
     * label, so the seven calls made in onCreate cost one lookup.
     */
    public final String getAppName() {
        return (String) this.appNameLazy.getValue();
    }

    /**
     * The nested ifs check the required children one at a time before the binding is built. As
     * soon as one lookup returns null, control falls through to the exception at the end, with i
     * holding the id that failed. For example, a layout without tv_title ends in "Missing required
     * view with ID: " followed by that view's full resource name.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            View view = getLayoutInflater().inflate(R.layout.activity_not_gdpr_consent, null, false);
            // Tracks the id of the view being looked up, for the error message
            int i = R.id.btn_consent_no;
            Button btnConsentNo = (Button) ViewBindings.findChildViewById(view, R.id.btn_consent_no);
            if (btnConsentNo != null) {
                i = R.id.btn_consent_yes;
                Button btnConsentYes = (Button) ViewBindings.findChildViewById(view, R.id.btn_consent_yes);
                if (btnConsentYes != null) {
                    i = R.id.cr_consent_buttons_container;
                    // The buttons container is only checked for presence and is not kept in a
                    // local.
                    if ((LinearLayout) ViewBindings.findChildViewById(view, R.id.cr_consent_buttons_container) != null) {
                        i = R.id.cr_consent_layout;
                        LinearLayout crConsentLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.cr_consent_layout);
                        if (crConsentLayout != null) {
                            i = R.id.iv_app_icon;
                            ImageView ivAppIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_app_icon);
                            if (ivAppIcon != null) {
                                i = R.id.pb_consent_loading;
                                ProgressBar pbConsentLoading = (ProgressBar) ViewBindings.findChildViewById(view, R.id.pb_consent_loading);
                                if (pbConsentLoading != null) {
                                    i = R.id.tv_message_first;
                                    TextView tvMessageFirst = (TextView) ViewBindings.findChildViewById(view, R.id.tv_message_first);
                                    if (tvMessageFirst != null) {
                                        i = R.id.tv_message_link;
                                        TextView tvMessageLink = (TextView) ViewBindings.findChildViewById(view, R.id.tv_message_link);
                                        if (tvMessageLink != null) {
                                            i = R.id.tv_message_second;
                                            TextView tvMessageSecond = (TextView) ViewBindings.findChildViewById(view, R.id.tv_message_second);
                                            if (tvMessageSecond != null) {
                                                i = R.id.tv_message_third;
                                                TextView tvMessageThird = (TextView) ViewBindings.findChildViewById(view, R.id.tv_message_third);
                                                if (tvMessageThird != null) {
                                                    i = R.id.tv_title;
                                                    TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, R.id.tv_title);
                                                    if (tvTitle != null) {
                                                        // The layout root must be a FrameLayout; any other
                                                        // root type fails this cast with a
                                                        // ClassCastException, which the outer catch rethrows
                                                        // unchanged.
                                                        FrameLayout root = (FrameLayout) view;
                                                        this.binding = ActivityNotGdprConsentBinding.bind(root);
                                                        setContentView(root);
                                                        this.binding.tvTitle.setText(getAppName());
                                                        this.consentManager = LegacyAdsConsent.Companion.getInstance();
                                                        // The link shows the privacy policy; yes and no record
                                                        // the answer, as the legacy screen does, and close.
                                                        this.binding.tvMessageLink.setOnClickListener(v -> LegacyConsentActivity.Companion.showPrivacyPolicy(this));
                                                        this.binding.btnConsentYes.setOnClickListener(v -> updateConsent(true));
                                                        this.binding.btnConsentNo.setOnClickListener(v -> updateConsent(false));
                                                        // 4 and 0 are View.INVISIBLE and View.VISIBLE: the
                                                        // consent content keeps its space but stays hidden
                                                        // and the spinner shows while the texts are
                                                        // rewritten, and the two are swapped back at the
                                                        // end.
                                                        this.binding.crConsentLayout.setVisibility(4);
                                                        this.binding.pbConsentLoading.setVisibility(0);
                                                        // getApplicationInfo(String, int) declares the
                                                        // checked NameNotFoundException, which onCreate
                                                        // cannot declare; the catch around the whole body
                                                        // lets it leave through sneakyThrow.
                                                        int i2 = getPackageManager().getApplicationInfo(getPackageName(), 0).icon;
                                                        // An icon field of 0 means no icon resource is set,
                                                        // so the image from the layout is kept.
                                                        if (i2 != 0) {
                                                            this.binding.ivAppIcon.setImageResource(i2);
                                                        }
                                                        // The flags 66 are CASE_INSENSITIVE (2) plus
                                                        // UNICODE_CASE (64), so the word matches in any
                                                        // letter case; this one compiled pattern is reused
                                                        // for all six texts.
                                                        Pattern compile = Pattern.compile("myTuner", 66);
                                                        // Each match is replaced by the app label. For
                                                        // example, with the label "Radio", a text "Thanks
                                                        // for using X", where X is the pattern word in any
                                                        // case, becomes "Thanks for using Radio"; a text
                                                        // without the word is set back unchanged.
                                                        Matcher matcher = compile.matcher(this.binding.tvMessageFirst.getText());
                                                        String appName = getAppName();
                                                        this.binding.tvMessageFirst.setText(matcher.replaceAll(appName));
                                                        Matcher matcher2 = compile.matcher(this.binding.tvMessageSecond.getText());
                                                        String appName2 = getAppName();
                                                        this.binding.tvMessageSecond.setText(matcher2.replaceAll(appName2));
                                                        Matcher matcher3 = compile.matcher(this.binding.tvMessageThird.getText());
                                                        String appName3 = getAppName();
                                                        this.binding.tvMessageThird.setText(matcher3.replaceAll(appName3));
                                                        Matcher matcher4 = compile.matcher(this.binding.tvMessageLink.getText());
                                                        String appName4 = getAppName();
                                                        this.binding.tvMessageLink.setText(matcher4.replaceAll(appName4));
                                                        Matcher matcher5 = compile.matcher(this.binding.btnConsentNo.getText());
                                                        String appName5 = getAppName();
                                                        this.binding.btnConsentNo.setText(matcher5.replaceAll(appName5));
                                                        Matcher matcher6 = compile.matcher(this.binding.btnConsentYes.getText());
                                                        String appName6 = getAppName();
                                                        this.binding.btnConsentYes.setText(matcher6.replaceAll(appName6));
                                                        // Reverses the visibility swap made before the texts
                                                        // were rewritten, so the filled-in screen appears.
                                                        this.binding.pbConsentLoading.setVisibility(4);
                                                        this.binding.crConsentLayout.setVisibility(0);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when one of the lookups above returned null; getResourceName turns the
            // last id stored in i into its full resource name for the message.
            String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(i));
            throw new NullPointerException(message);
        } catch (Throwable throwable) {
            // Catches everything, including the NullPointerException thrown just above, and
            // rethrows the same object; the throw keyword only satisfies the compiler, since
            // sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Records the choice if the consent instance was obtained, and finishes the activity in either
     * case.
     */
    private void updateConsent(boolean consent) {
        if (this.consentManager != null) {
            this.consentManager.legacyConsentChanged(consent);
        }
        finish();
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time; at the call site T is
        // inferred as RuntimeException, which lets a checked exception leave a method that does
        // not declare it.
        throw (T) thrown;
    }
}
