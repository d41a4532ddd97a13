/*
 * Declares a Retrofit call that fetches one page of the ERP client list, with an optional text
 * filter.
 */
package br.com.telridex.network.rest

import br.com.telridex.network.response.ResponseClientList
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ClientRest {
    
    /**
     * Page defaults to 1. A null filter drops the filtro parameter from the URL.
     */
    @GET("erp/clientes.json")
    fun getClientList(@Query("page") page : Int = 1,
                      @Query("filtro") filter: String? = null) : Call<ResponseClientList>
}
