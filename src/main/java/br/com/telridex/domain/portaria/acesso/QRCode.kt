/*
 * Specializes Acesso for QR code access by fixing tipo and icone and adding display helpers.
 * Credit checks, date formatting and the cached bitmap all read inherited fields, and the text
 * methods feed them into Android string resources.
 */
package br.com.telridex.domain.portaria.acesso

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import br.com.telridex.R
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale

class QRCode(
    id: Long,
    fim: String?,
    pessoaId: Long,
    unidadeId: Long,
    veiculoId: Long?,
    pessoaNome: String,
    inicio: String,
    creditos: Int,
    qrcodeImg: String,
    qrcodeLink: String,
    creditosUsados: Int
): Acesso(
    id = id,
    fim = fim,
    tipo = "qrcode",
    icone = "sc-icon-qrcode",
    pessoaId = pessoaId,
    unidadeId = unidadeId,
    veiculoId = veiculoId,
    pessoaNome = pessoaNome,
    inicio = inicio,
    creditos = creditos,
    qrcodeImg = qrcodeImg,
    qrcodeLink = qrcodeLink,
    creditosUsados = creditosUsados
) {
    /**
     * A creditos value of zero counts as unlimited.
     */
    val isCreditosIlimitados: Boolean get() = creditos != null && creditos == 0
    /**
     * Short-circuits when unlimited; otherwise 2 used of 5 gives true and 5 of 5 gives false.
     */
    fun aCreditos(): Boolean = isCreditosIlimitados || creditosUsados!! < creditos!!

    private var _qrcodeImgBitmap: Bitmap? = null

    val inicioDateFormatted: String get() = getDateFormattedOf(inicio)!!
    val fimDateFormatted: String? get() = getDateFormattedOf(fim)
    /**
     * Parses the text before the first space as yyyy-MM-dd and rewrites that date as dd/MM/yyyy,
     * keeping any time suffix; null stays null and unparseable input comes back unchanged.
     */
    private fun getDateFormattedOf(validade: String?): String? {
        var validadeFormatted = validade
        if(validade != null) {
            try {
                val f = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                val date = Date.valueOf(validade.split(" ")[0])
                validadeFormatted = validade.replace("\\d{4}-\\d{2}-\\d{2}".toRegex(), f.format(date))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return validadeFormatted
    }

    fun qrcodeImageBitmap(): Bitmap? {
        if(qrcodeImg != null && _qrcodeImgBitmap == null) {
            // Keeps only the text after the first comma, so a data URI prefix is expected before
            // the Base64 payload.
            val base64EncodedStr = qrcodeImg.split(",")[1]
            val data = Base64.decode(base64EncodedStr, Base64.DEFAULT)
            _qrcodeImgBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        }
        return _qrcodeImgBitmap
    }

    fun getCreditosText(context: Context): String {
        // Branch order matters: unlimited wins first, then exactly one used credit.
        return context.getString(when {
            isCreditosIlimitados -> R.string.qrcode_cred_ilimitados_text
            creditosUsados == 1 -> R.string.qrcode_cred_1_usado_text
            aCreditos() -> R.string.qrcode_cred_usados_text
            else -> R.string.qrcode_sem_cred_text

        }, creditosUsados, creditos)
    }

    /**
     * Both dates go in as format arguments even when fim is null.
     */
    fun getValidadeText(context: Context): String {
        return context.getString(when {
            fim != null -> R.string.qrcode_validade_inicio_fim_text
            else -> R.string.qrcode_validade_a_partir_text
        },
            inicioDateFormatted, fimDateFormatted)
    }
}
