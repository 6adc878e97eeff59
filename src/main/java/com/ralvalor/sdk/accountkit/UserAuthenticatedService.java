/*
 * Retrofit endpoints under /user/me for attaching a provider named in the URL path and for
 * updating terms acceptance; neither call returns a body.
 */
package com.ralvalor.sdk.accountkit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface UserAuthenticatedService {

    @POST("/user/me/provider/{provider}/add")
    Call<Void> attachProvider(@Path("provider") String providerDestination, @Body AttachProviderBody body);

    @POST("/user/me/accept-terms/update")
    Call<Void> updateTermsAcceptance(@Body UpdateTermsAcceptanceBody body);

}
