/*
 * Declares Retrofit calls that list the botoeiras and trigger one of them. Both URLs begin with an
 * ERP path segment that defaults to a shared constant. Because the segment is marked as already
 * encoded, any slashes in it stay path separators and are not escaped.
 */
package br.com.telridex.network.rest

import br.com.telridex.network.response.ResponseBotoeiras
import br.com.telridex.util.SCUrlUtil
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface BotoeiraRest {

    @GET("{erp_path}/portaria/botoeiras.json")
    fun getBotoeiras(@Path(encoded = true, value = "erp_path") erpPath : String = SCUrlUtil.ErpPathComponents.COMPLETE_PATH) : Call<ResponseBotoeiras>

    /**
     * Retrofit leaves out any query parameter whose argument is null. A Void result means the
     * reply body is not read.
     */
    @GET("{erp_path}/portaria/botoeiras/acionar.json")
    fun acionar(@Path(encoded = true, value = "erp_path") erpPath : String = SCUrlUtil.ErpPathComponents.COMPLETE_PATH,
                @Query("leitor_id") leitorId : Long?,
                @Query("panico") panico: Boolean?,
                @Query("unidade_id") unidadeId : Long?,
                @Query("mensagem") mensagem : String?,
                @Query("equipamento_id") equipamentoId : Long?) : Call<Void>
}
