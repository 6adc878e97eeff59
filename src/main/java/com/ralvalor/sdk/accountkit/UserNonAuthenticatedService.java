/*
 * Retrofit endpoints for registering anonymous or mail users, refreshing tokens and signing in by
 * mail.
 */
package com.ralvalor.sdk.accountkit;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

@SuppressWarnings("unused")
interface UserNonAuthenticatedService {

    /**
     * Values for the additional_data query of signInEmailUser.
     */
    @SuppressWarnings("SameParameterValue")
    String OPTIONAL_ADDITIONAL_DATA_QUERY_EMAIL_STATE = "email_state";

    String OPTIONAL_ADDITIONAL_DATA_QUERY_FEATURES = "features";

    @POST("/user/anonymous/register")
    Call<AnonymousSignUpResponse> registerAnonymousUser(@Body AnonymousSignUpBody body);

    @POST("/user/mail/register")
    Call<EmailSignUpResponse> registerEmailUser(@Body EmailSignUpBody body);

    @POST("/token/refresh")
    Call<RefreshTokenResponse> refreshToken(@Body RefreshTokenBody body);

    /**
     * Retrofit sends one additional_data parameter per array element, e.g. {email_state, features}
     * gives additional_data=email_state&additional_data=features.
     */
    @POST("/user/mail/login")
    Call<EmailSignInResponse> signInEmailUser(
        @Query("additional_data") String[] additionalData,
        @Body EmailSignInBody body);

}
