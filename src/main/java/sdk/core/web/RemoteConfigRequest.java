/*
 * Fetches a remote config file over GET, with the URL built from configId followed by config.json.
 * On success the listener gets SUCCESS with the raw body and the parsed object. On failure it gets
 * FAILURE_AND_STOP for HTTP 403 and FAILURE for any other code, together with an error text and a
 * null object. Both paths log first and skip the listener when it is null. shouldCache is true,
 * and getResponseClass returns null regardless of the class given to the constructor.
 */
package sdk.core.web;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RemoteConfigRequest extends BaseRequest<Object> {

    @NonNull
    public String configId;

    public RemoteConfigRequest(@NonNull String configId, @NonNull AdEvent adEvent, @Nullable Class<Object> responseClass, @Nullable ResponseListener<Object> listener) {
        super(adEvent, responseClass, listener);
        setConfigId(configId);
    }

    public void setConfigId(@NonNull String configId) {
        // A null or empty id is ignored and the field keeps its previous value.
        if (configId != null && !TextUtils.isEmpty(configId)) {
            this.configId = configId;
        }
    }

    @NonNull
    @Override
    public HttpRequest<Object> buildRequest() {
        return new HttpRequest<>(HttpMethod.GET
                , "https://config-cdn.example/" + configId + "/" + "config.json",
                new ResponseCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull String responseValue, @NonNull String url, @Nullable Object responseObject) {
                        LogWriter.appendAndLog(new StringBuilder("On Success For Url: ").append(url).append("\nresponse:"), responseObject != null ? responseObject.toString() : "null", true);
                        // The listener is read at callback time, so one set after the request was
                        // built is still used.
                        if (RemoteConfigRequest.this.getListener() != null) {
                            RemoteConfigRequest.this.getListener().onResult(ResultStatus.SUCCESS, responseValue, responseObject);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        LogWriter.appendAndLog(new StringBuilder("onFailure For Url: ").append(url).append("\tcode:").append(code).append(",\n message: ")
                                , message
                                , true);
                        ResultStatus status = ResultStatus.FAILURE;
                        // For example, code 403 gives FAILURE_AND_STOP plus a warning log, while
                        // 404 or 500 gives FAILURE.
                        if (code == 403) {
                            status = ResultStatus.FAILURE_AND_STOP;
                            Logger2.log("Warning: Acme SDK is Inactive OR Arrived at Impressions Quota");
                        }
                        if (RemoteConfigRequest.this.getListener() != null) {
                            // For code 404 and message "gone", the listener receives "\nError
                            // Code: 404, message: gone"; a null message appears as the text null.
                            RemoteConfigRequest.this.getListener().onResult(status, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public Class<Object> getResponseClass() {
        // Returns null whatever class the constructor received, so no response type is named here.
        return null;
    }

    @Override
    public boolean shouldCache() {
        return true;
    }
}
