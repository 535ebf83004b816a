/*
 * Turns one section of a JSON configuration into three typed detail objects using Gson. The
 * constructor stores the sub-object found under getKey() (the superclass receives "banner") in
 * root, then parseAll fills dataConfig, cridConfig and webViewConfig from the "data", "crid" and
 * "wv" children of root. Each parse step falls back to a default-constructed object when the child
 * is missing or Gson yields null. After construction none of the three fields is null unless a
 * setter later sets it to null.
 */
package sdk.core.web;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;

import org.json.JSONObject;

public final class AdNetworkConfig extends JsonConfig {

    public final Gson gson = new Gson();

    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefJsonConfigAdNetworksDetails cridConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;


    /**
     * Starts as an empty object, so a json without the section still parses to three default
     * objects. optJSONObject can return null when the key maps to a non-object value, which is why
     * each parse method checks root for null.
     */
    public JSONObject root = new JSONObject();

    public AdNetworkConfig(JSONObject json) {
        super(json, "banner");
        // The has check keeps the empty default when the key is absent; a null json skips it the
        // same way.
        if (json != null && json.has(getKey())) {
            root = json.optJSONObject(getKey());
        }
        parseAll();
    }

    public final void setCridConfig(RefJsonConfigAdNetworksDetails cridConfig) {
        this.cridConfig = cridConfig;
    }

    public final void setDataConfig(RefJsonConfigAdNetworksDetails dataConfig) {
        this.dataConfig = dataConfig;
    }

    public final void setWebViewConfig(RefGenericConfigAdNetworksDetails webViewConfig) {
        this.webViewConfig = webViewConfig;
    }

    public final RefJsonConfigAdNetworksDetails getCridConfig() {
        return cridConfig != null ? cridConfig : null;
    }

    public final RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig != null ? dataConfig : null;
    }

    public final void parseCrid() {
        JSONObject cridJson = root != null ? root.optJSONObject("crid") : null;
        RefJsonConfigAdNetworksDetails config = null;
        if (cridJson != null) {
            // Serialised back to text because Gson parses strings, not org.json objects; by
            // default Gson ignores JSON fields that have no matching Java field.
            config = gson.fromJson(cridJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
        // A missing "crid" child becomes an empty details object rather than null, so callers of
        // getCridConfig do not need a null check after parsing.
        setCridConfig(config != null ? config : new RefJsonConfigAdNetworksDetails());
    }

    public final void parseData() {
        JSONObject dataJson = root != null ? root.optJSONObject("data") : null;
        RefJsonConfigAdNetworksDetails config = null;
        if (dataJson != null) {
            config = gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
        setDataConfig(config != null ? config : new RefJsonConfigAdNetworksDetails());
    }

    public final void parseWebView() {
        JSONObject wvJson = root != null ? root.optJSONObject("wv") : null;
        RefGenericConfigAdNetworksDetails config = null;
        if (wvJson != null) {
            config = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
        setWebViewConfig(config != null ? config : new RefGenericConfigAdNetworksDetails());
    }

    /**
     * The three steps read only root and write separate fields, so their order does not change the
     * result. Calling parseAll again after replacing root re-parses all three.
     */
    public final void parseAll() {
        parseData();
        parseCrid();
        parseWebView();
    }

    public final RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig != null ? webViewConfig : null;
    }
}
