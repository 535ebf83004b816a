/*
 * Describes an uncached POST of ReportData to a reporting endpoint whose response is parsed as
 * ReportResponse. createRequest builds the URL from the current config at call time and attaches
 * callbacks that only log the outcome.
 */
package sdk.core.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest extends BaseRequest<ReportResponse> {

    public ReportRequest(@NonNull ReportData data) {
        // No extra third argument is given to the base request.
        super(data, ReportResponse.class, null);
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        SdkConfig config = SdkConfig.INSTANCE;
        // Only "https:" is prefixed, so apiUrl must begin with "//"; the endpoint is appended
        // directly, so apiUrl must end with a slash.
        return new HttpRequest<>(
                HttpMethod.POST, "https:" + config.getConfig().getString("apiUrl", "//reports.example/api/") + config.getConfig().getString("reportEndpoint", "report"),
                RequestParams.create(),
                new ResponseCallback<ReportResponse>() {
                    @Override
                    public void onFailure(String url,
                                          int responseCode,
                                          @Nullable String message) {
                        // Failures are only logged with the code and message; there is no retry
                        // here.
                        Logger2.log("onFailure For Url: " + url + "\tcode:" + responseCode + ",\n message: " + message, true);
                    }

                    @Override
                    public void onSuccess(@NonNull String
                                                  tag, @NonNull String url, @Nullable ReportResponse response) {
                        // A null response is logged as the text "null".
                        Logger2.log("On Success For Url: " + url + "\nresponse:" + (null != response ? response.toString() : "null"), true);
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResponseClass() {
        return ReportResponse.class;
    }

    @Override
    public boolean shouldCache() {
        // Reports are never cached, so each one is sent anew.
        return false;
    }

}
