/*
 * Checks two portaria rules away from the screens: how a QRCode turns its credit counts and
 * validity dates into texts, and how BotoeiraViewModel picks a unit and passes server errors to
 * its callers. The first test builds codes directly; the second signs in and drives the view model
 * against the test server.
 */
package br.com.telridex.erp.modules

import br.com.telridex.ErpTest
import br.com.telridex.domain.Client
import br.com.telridex.domain.portaria.acesso.QRCode
import br.com.telridex.erp.modules.portaria.botoeira.BotoeiraViewModel
import br.com.telridex.network.parameter.AcionarBotoeiraParams
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.system.accounts.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Test

class PortariaRulesTest : ErpTest() {

    /**
     * Builds a QRCode positionally with its start fixed at 2026-03-05 10:00; a null fim leaves the
     * validity open-ended.
     */
    private fun qrcode(creditos: Int, usados: Int, fim: String? = null) =
        QRCode(1, fim, 1, 100, null, "Visitante", "2026-03-05 10:00", creditos, "data:,", "link", usados)

    @Test
    fun creditsAndValidityTexts() {
        // Zero credits means unlimited, whatever the used count.
        assertEquals("Créditos ilimitados", qrcode(0, 7).getCreditosText(app))
        // One used credit takes the singular "usado", more take "usados", and used equal to
        // credits gives the no-credits text.
        assertEquals("1 de 5 créditos usado", qrcode(5, 1).getCreditosText(app))
        assertEquals("2 de 5 créditos usados", qrcode(5, 2).getCreditosText(app))
        assertEquals("Sem créditos (5 de 5 usados)", qrcode(5, 5).getCreditosText(app))
        assertEquals("De 05/03/2026 10:00 até 06/03/2026 22:00", qrcode(5, 0, "2026-03-06 22:00").getValidadeText(app))
        assertEquals("A partir de 05/03/2026 10:00", qrcode(5, 0).getValidadeText(app))
    }

    @Test
    fun theFirstUnitIsSelectedAndErrorsReachTheScreenWithTheServersMessages() {
        signIn()
        AccountManager.instance.clientSelected = Client(10, "Jardim")
        val model = BotoeiraViewModel()
        // The unit list is observed so its LiveData stays active; loading then selects the first
        // unit, id 100.
        model.unidades.observeForever { }
        model.loadBotoeiras()
        waitFor { model.unidadeSelecionada.value?.id == 100L }

        var error: ErrorObject? = null
        // A command the server rejects reaches the callback with the server's own message.
        model.acionarBotoeira(AcionarBotoeiraParams(99, false, 100, "", 1)) { error = it }
        waitFor { error != null }
        assertEquals("Leitor não encontrado", error!!.message)

        AccountManager.instance.clientSelected = Client(13, "Fechado")
        var loadError: ErrorObject? = null
        model.errorLive.observeForever { loadError = it }
        model.loadBotoeiras(true)
        waitFor { loadError != null }
        // The load error's message is the server text with the code 403 appended after it.
        assertEquals("Sem permissão para este cliente403", loadError!!.message)
    }
}
