/*
 * Declares the ad server's endpoints for Retrofit, each a POST of a Gson body relative to the base
 * url, except pixelUrl. A session is opened through initialize, ads are fetched plainly or with a
 * DFP part, tracking pixels are hit by url, and permission strategies are requested and their
 * outcome reported.
 */
package vallelin.sdk.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import vallelin.sdk.rest.models.AdRequestCall;
import vallelin.sdk.rest.models.AdRequestReply;
import vallelin.sdk.rest.models.InitializeCall;
import vallelin.sdk.rest.models.ReportResponse;
import vallelin.sdk.rest.models.StrategyReport;
import vallelin.sdk.rest.models.StrategyRequest;
import vallelin.sdk.rest.models.StrategyRequestResponse;

/**
 * The ad server's REST API.
 */
public interface XappRestApi {
    @POST("initialize")
    Call<ResponseBody> initialize(@Body InitializeCall call);

    @POST("ad")
    Call<AdRequestReply> requestAd(@Body AdRequestCall call);

    /**
     * An ad request carrying a DfpAdRequest.
     */
    @POST("ad/dfp")
    Call<AdRequestReply> requestDfpAd(@Body AdRequestCall call);

    /**
     * An absolute url passed here is used as is, instead of being joined to the base url.
     */
    @GET
    Call<ResponseBody> pixelUrl(@Url String url);

    /**
     * The strategies for asking the user for permissions.
     */
    @POST("strategy")
    Call<StrategyRequestResponse> requestStrategy(@Body StrategyRequest request);

    @POST("strategy/report")
    Call<ReportResponse> reportStrategy(@Body StrategyReport report);
}
