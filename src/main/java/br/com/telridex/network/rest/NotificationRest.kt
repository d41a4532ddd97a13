/*
 * Declares Retrofit calls that page through system notifications and mark all of them as read.
 */
package br.com.telridex.network.rest

import br.com.telridex.network.parameter.MarkAsReadParams
import br.com.telridex.network.response.ResponseNotificationList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface NotificationRest {

    /**
     * With no arguments, this requests page 1 and sends cheked=true, using the key spelled exactly
     * as shown.
     */
    @GET("sistema/notificacoes.json")
    fun getNotificationList(@Query("page") page: Int = 1, @Query("cheked") isCheked: Boolean = true) : Call<ResponseNotificationList>

    /**
     * Sends MarkAsReadParams as the body of a PUT and returns the raw reply.
     */
    @PUT("sistema/notificacoes/ler_todas.json")
    fun markNotificationAsRead(@Body markAsReadParams: MarkAsReadParams) : Call<ResponseBody>
}
