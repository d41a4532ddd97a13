/*
 * Declares Retrofit calls that swap the session's app token for a new one and remove the device
 * registration. Both calls send their values as form-encoded fields.
 */
package br.com.telridex.network.rest

import kotlin.Unit
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HTTP
import retrofit2.http.PUT

interface DeviceRest {

    @FormUrlEncoded
    @PUT("session.json")
    fun updateAppToken(@Field("app_token") appToken: String,
                       @Field("new_app_token") newAppToken: String) : Call<Unit>

    /**
     * Retrofit's DELETE annotation does not allow a request body. The generic HTTP annotation with
     * hasBody is used here so the form fields can be sent.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "session.json", hasBody = true)
    fun destroyDevice(@Field("app_token") token: String,
                      @Field("user_token") userToken: String,
                      @Field("push_platform") pushPlatform : String) : Call<Unit>
}
