/*
 * Declares Retrofit calls that post free-form JSON forms and return the server's JSON reply
 * unparsed.
 */
package br.com.telridex.network.rest

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ContactRest {

    @POST("contato")
    fun submitContactForm(@Body form : JsonObject) : Call<JsonObject>

    /**
     * This call and submitSouMorador post to the same nos_contrate endpoint.
     */
    @POST("nos_contrate")
    fun submitTestSystemRegisterForm(@Body form : JsonObject) : Call<JsonObject>

    @POST("nos_contrate")
    fun submitSouMorador(@Body form : JsonObject) : Call<JsonObject>
}
