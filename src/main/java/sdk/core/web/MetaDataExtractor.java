/*
 * Runs the base class's extractFromObject on the master ad object with an empty string as second
 * argument. It logs any Exception instead of letting it escape.
 */
package sdk.core.web;

import java.lang.ref.WeakReference;

public final class MetaDataExtractor extends BaseMetaDataExtractor {

    public MetaDataExtractor(AdSession adSession) {
        super(adSession);
    }

    @Override
    public void extractMetaData(WeakReference<Object> masterAdObject) {
        try {
            extractFromObject(masterAdObject, "");
        } catch (Exception e) {
            Logger2.logError("Problem while extracting meta data from sg", true);
        }
    }
}
