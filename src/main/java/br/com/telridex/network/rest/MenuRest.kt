/*
 * Declares a Retrofit call that loads the management menu for one client id.
 */
package br.com.telridex.network.rest

import br.com.telridex.network.response.ResponseMenu
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MenuRest {

    @GET("gerenciar/menu.json")
    fun getMenu(@Query("cliente_id") clientId: Long): Call<ResponseMenu>
}
