// Stand-in for the SDK's MojioAuthApi (the SDK is not available): only what the app calls.
package io.moj.java.sdk;

import io.moj.java.sdk.model.request.ForgotPasswordRequest;
import io.moj.java.sdk.model.request.RegistrationRequest;
import io.moj.java.sdk.model.request.ResetPasswordRequest;
import io.moj.java.sdk.model.response.AuthResponse;
import io.moj.java.sdk.model.response.RegistrationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface of the accounts (identity) server, relative to
 * {@link Environment#getAccountsUrl()}. The {@code basicAuth} arguments are sent verbatim as the
 * Authorization header, so they must be the whole value ("Basic " + base64(clientId:secret)).
 */
public interface MojioAuthApi {

    /** Creates an account. JSON body {"email", "password", "phoneNumber"}. */
    @POST("account/register")
    Call<RegistrationResponse> register(@Header("Authorization") String basicAuth,
                                        @Body RegistrationRequest request);

    /** Sends a password reset link or code. JSON body {"username"}. */
    @POST("account/forgot-password")
    Call<RegistrationResponse> forgotPassword(@Header("Authorization") String basicAuth,
                                              @Body ForgotPasswordRequest request);

    /** Sets a new password with a reset token. JSON body {"password", "confirmPassword", "token"}. */
    @POST("account/reset-password")
    Call<RegistrationResponse> resetPassword(@Header("Authorization") String basicAuth,
                                             @Body ResetPasswordRequest request);

    /**
     * OAuth2 token request (form encoded). For the password grant pass "password" as grantType;
     * a null scope is left out.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<AuthResponse> login(@Field("grant_type") String grantType,
                             @Field("username") String username,
                             @Field("password") String password,
                             @Field("client_id") String clientId,
                             @Field("client_secret") String clientSecret,
                             @Field("scope") String scope);

    /** OAuth2 token request for the refresh token of an earlier one (form encoded), grantType "refresh_token". */
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<AuthResponse> refresh(@Field("grant_type") String grantType,
                               @Field("refresh_token") String refreshToken,
                               @Field("client_id") String clientId,
                               @Field("client_secret") String clientSecret);
}
