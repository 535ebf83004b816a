/*
 * Turns Google Mobile Ads native ads into flat JSONObjects. NativeAd and NativeCustomFormatAd are
 * handled by separate serializers, and other objects yield null.
 */
package sdk.core.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdSerializer implements AdJsonSerializer {


    @Override
    @Nullable
    public JSONObject serialize(@NonNull Object ad) throws JSONException {
        // Any type other than NativeAd or NativeCustomFormatAd yields null rather than an
        // exception.
        if (ad instanceof NativeAd) {
            return serializeNativeAd((NativeAd) ad);
        } else if (ad instanceof NativeCustomFormatAd) {
            return serializeCustomFormatAd((NativeCustomFormatAd) ad);
        }
        return null;
    }

    public final JSONObject serializeNativeAd(@NonNull NativeAd nativeAd) throws JSONException {
        JSONObject nativeAdJson = new JSONObject();
        // In org.json, putting a null value removes the key. A missing icon, or any null text
        // field or star rating below, is therefore absent from the JSON rather than stored as
        // null.
        nativeAdJson.put("icon", nativeAd.getIcon() != null ? nativeAd.getIcon().getUri() : null);
        nativeAdJson.put("advertiser", nativeAd.getAdvertiser());
        nativeAdJson.put("body", nativeAd.getBody());
        nativeAdJson.put("callToActionText", nativeAd.getCallToAction());
        nativeAdJson.put("headline", nativeAd.getHeadline());
        nativeAdJson.put("price", nativeAd.getPrice());
        nativeAdJson.put("starRating", nativeAd.getStarRating());
        nativeAdJson.put("store", nativeAd.getStore());

        // Image URIs are stored under their index as key
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images != null) {
            // With two images the URIs go under keys "0" and "1" beside the named fields.
            for (int i = 0; i < images.size(); i++) {
                nativeAdJson.put(String.valueOf(i), images.get(i).getUri());
            }
        }

        return nativeAdJson;
    }

    public final JSONObject serializeCustomFormatAd(NativeCustomFormatAd nativeCustomFormatAd) throws JSONException {

        JSONObject anyCustomFormatJson = new JSONObject();
        List<String> assetNames = nativeCustomFormatAd.getAvailableAssetNames();
        // For an asset named "title", text goes under "title_text", and the URI goes under
        // "title_image" only if the asset has an image. A null text leaves "title_text" absent.
        for (int i = 0; i < assetNames.size(); i++) {
            anyCustomFormatJson.put(assetNames.get(i) + "_text", nativeCustomFormatAd.getText(assetNames.get(i)));
            NativeAd.Image image = nativeCustomFormatAd.getImage(assetNames.get(i));
            if (image != null) {
                anyCustomFormatJson.put(assetNames.get(i) + "_image", image.getUri());
            }
        }

        return anyCustomFormatJson;
    }

    @Override
    @Nullable
    public JSONObject getJsonPayload(@NonNull Object data, RawAdData rawData) {
        // The data argument is ignored. Only raw data that is already a JSONObject is returned,
        // and the same instance is returned, not a copy.
        if (rawData.getData() instanceof JSONObject) {
            return (JSONObject) rawData.getData();
        } else {
            return null;
        }
    }
}
