/*
 * Declares a Retrofit call that fetches QR codes under an ERP path segment. The segment defaults
 * to a constant and is placed in the URL without escaping.
 */
package br.com.telridex.network.rest

import br.com.telridex.network.response.QRCodesResponse
import br.com.telridex.util.SCUrlUtil
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface QRCodeRest {

    @GET("{erp_path}/portaria/qrcodes.json")
    fun getQrCodes(@Path(encoded = true, value = "erp_path") erpPath : String = SCUrlUtil.ERP_COMPLETE_PATH) : Call<QRCodesResponse>
}
