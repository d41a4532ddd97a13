/*
 * Declares Retrofit calls for sign-in with credentials, sign-in with a Facebook or Google access
 * token, and password recovery. All three sign-in calls return a ResponseAuth.
 */
package br.com.telridex.network.rest

import br.com.telridex.network.parameter.AuthParameters
import br.com.telridex.network.parameter.ForgotPasswordParameters
import br.com.telridex.network.response.ResponseAuth
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginRest {

    @POST("session.json")
    fun sessionAuth(@Body authParameters: AuthParameters) : Call<ResponseAuth>

    /**
     * Both social sign-ins post the same AuthParameters body as session login. The provider's
     * access token goes in the query string.
     */
    @POST("auth/facebook_access_token/callback")
    fun facebookAuth(@Body authParameters: AuthParameters, @Query("access_token") accessToken: String) : Call<ResponseAuth>

    @POST("auth/google_oauth2_access_token/callback")
    fun googleAuth(@Body authParameters: AuthParameters, @Query("access_token") accessToken: String) : Call<ResponseAuth>

    /**
     * Returns the raw ResponseBody, so the caller decides whether to read or discard the reply.
     */
    @POST("recuperar_senha")
    fun forgotPassword(@Body forgotPasswordParameters: ForgotPasswordParameters) : Call<ResponseBody>
}
