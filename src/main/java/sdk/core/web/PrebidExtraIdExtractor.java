/*
 * Reads a Prebid extra id out of a loaded ad object and stores it as metadata for that ad. For MAX
 * ads it reads one named value directly; for every other SDK it uses the nested lookup.
 */
package sdk.core.web;

import com.mibefen.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

public final class PrebidExtraIdExtractor extends MetaDataExtractorBase {

    public PrebidExtraIdExtractor(AdContext adContext) {
        super(adContext);
    }

    @Override
    public void extractMetaData(WeakReference<Object> adView) {
        try {
            // Extraction happens only while the render mode is still UNKNOWN; any known mode
            // returns without touching metadata.
            if (getRenderMode() != AdRenderMode.UNKNOWN) {
                return;
            }
            // A null adView throws here, and the exception is swallowed by the catch below. Any
            // failure therefore leaves metadata unset and only logs.
            Object target = adView.get();
            String metaData = null;
            if (target != null) {
                AdSdk sdk = getAdContext().getAdInfo().getAdSdk();
                switch (sdk) {
                    case MAX:
                        metaData = extractValue(target, "PrebidMaxMediationAdapterExtraResponseId");
                        break;
                    default:
                        metaData = extractNestedValue(target, "PrebidRewardedAdapterExtraId");
                        break;
                }
            }
            // setMetaData runs only when a value was found, so a miss leaves earlier metadata
            // untouched.
            if (metaData != null) {
                setMetaData(adView, metaData);
            }
        } catch (Exception e) {
            Logger2.log("Problem while extracting meta data from " + PrebidExtraIdExtractor.class.getName(), true);
        }
    }
}
