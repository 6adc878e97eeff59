/*
 * Retrofit interface for authenticated feature, purchase, in-app and account-state endpoints. Each
 * method returns an unexecuted Call.
 */
package com.ralvalor.sdk.accountkit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

interface FeatureAuthenticatedService {
    @GET("/me/features")
    Call<Map<String, PlatformFeatureResponse>> getFeatures();

    @POST("/me/purchase/validate")
    Call<ValidateResponse> validatePurchase(@Body ValidateBody body);

    @POST("/me/inapp/state")
    Call<InAppStateResponse> getInAppState(@Body InAppStateBody body);

    /**
     * With no leading slash, Retrofit resolves this path against the base URL's path, unlike the
     * other three, which start at the host root.
     */
    @GET("me/account/state")
    Call<GetMyCredentialAccountStateResponse> getMyCredentialAccountState();
}
