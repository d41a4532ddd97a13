/*
 * Checks how SCUrlUtil parses and rebuilds ERP paths shaped
 * gerenciar/cd/<client>/<MM-yyyy>/<route>, how format and formatWithErpPath add the localhost host
 * and the only_content flag, how Auth builds the browser login URL, and how
 * SCModuleFragmentReference picks a native screen.
 */
package br.com.telridex.util

import br.com.telridex.ErpTest
import br.com.telridex.domain.Client
import br.com.telridex.domain.Module
import br.com.telridex.erp.modules.manager.ModuleFragmentManager.SCModuleFragmentReference
import br.com.telridex.system.accounts.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UrlRulesTest : ErpTest() {

    private val month get() = Util.getCurrentDateFormatted("MM-yyyy")

    @Test
    fun erpPathComponentsParseGenerateAndPrint() {
        val parsed = SCUrlUtil.ErpPathComponents.parse("https://x/gerenciar/cd/10/01-2026/portaria/qrcodes?a=1")!!
        assertEquals(10L, parsed.clientId)
        assertEquals("portaria/qrcodes", parsed.controllerPath)
        // toString drops the host and the query, and it prints the current month rather than the
        // parsed 01-2026.
        assertEquals("gerenciar/cd/10/$month/portaria/qrcodes", parsed.toString())
        // A month of 13 does not match, so parse gives null rather than a partial result.
        assertNull(SCUrlUtil.ErpPathComponents.parse("gerenciar/cd/10/13-2026/avisos"))
        // A route that is itself gerenciar/menu prints as that path, with the client moved into a
        // cliente_id query.
        assertEquals("gerenciar/menu?cliente_id=10",
            SCUrlUtil.ErpPathComponents.parse("gerenciar/cd/10/01-2026/gerenciar/menu").toString())

        AccountManager.instance.clientSelected = Client(12, "Solar")
        // generate takes the client from the selected one (12) and drops the leading slash from
        // the route.
        val generated = SCUrlUtil.ErpPathComponents.generate("/avisos")
        assertEquals(12L, generated.clientId)
        assertEquals("avisos", generated.controllerPath)
    }

    @Test
    fun formatAddsTheHostAndSetsOnlyContentKeepingTheQuery() {
        assertEquals("http://localhost:8089/users/edit?only_content=true", SCUrlUtil.format("/users/edit"))
        // With false, the existing only_content=true is replaced rather than duplicated, and the
        // host and the other parameters stay.
        val url = SCUrlUtil.format("https://outro.host/a?only_content=true&b=2", false)
        assertTrue(url.startsWith("https://outro.host/a?"))
        assertTrue(url.contains("b=2"))
        assertEquals(1, Regex("only_content=").findAll(url).count())
        assertTrue(url.contains("only_content=false"))
    }

    @Test
    fun formatWithErpPathPutsTheClientAndMonthBeforeTheRoute() {
        // with no client chosen yet the route still gets its place
        assertEquals("http://localhost:8089/gerenciar/cd/-1/$month/avisos?only_content=true", SCUrlUtil.formatWithErpPath("avisos"))
        AccountManager.instance.clientSelected = Client(10, "Jardim")
        // The host of a full URL is replaced by the local one, and its query p=1 comes before
        // only_content.
        assertEquals("http://localhost:8089/gerenciar/cd/10/$month/avisos?p=1&only_content=true",
            SCUrlUtil.formatWithErpPath("https://elsewhere/gerenciar/cd/10/01-2026/avisos?p=1"))
        // a full URL without a query keeps none
        assertEquals("http://localhost:8089/gerenciar/cd/21/$month/mural/avisos?only_content=true",
            SCUrlUtil.formatWithErpPath("http://localhost:8089/gerenciar/cd/21/03-2026/mural/avisos"))
        // A bare route takes the selected client, 10, while a full URL keeps its own client, as 21
        // above shows.
        assertEquals("http://localhost:8089/gerenciar/cd/10/$month/financeiro/boletos?only_content=true",
            SCUrlUtil.formatWithErpPath("financeiro/boletos"))
    }

    @Test
    fun authGeneratesTheBrowserLoginWithTheSecureParametersAndTheUrl() {
        val url = SCUrlUtil.Auth.generateWith("avisos?x=1")
        assertTrue(url.startsWith("http://localhost:8089/auth/login_browser?"))
        // The url parameter holds the route with its query and only_content=true, percent-encoded
        // as one value.
        listOf("erp_token=", "time=", "os=Android", "url=avisos%3Fx%3D1%26only_content%3Dtrue").forEach {
            assertTrue("$it in $url", url.contains(it))
        }
    }

    @Test
    fun nativeModulesAreChosenByKeyOrUrlAndTheRestOpenAsWebPages() {
        assertEquals(SCModuleFragmentReference.BOTOEIRA, SCModuleFragmentReference.valueOf("botoeira", "x"))
        // With no key the URL decides: portaria/abrirBotoeira maps to BOTOEIRA even with a query,
        // and a full ERP path maps to QRCODE.
        assertEquals(SCModuleFragmentReference.BOTOEIRA, SCModuleFragmentReference.valueOf(null, "portaria/abrirBotoeira?y=1"))
        assertEquals(SCModuleFragmentReference.QRCODE, SCModuleFragmentReference.valueOf(null, "gerenciar/cd/1/01-2026/portaria/qrcodes"))
        assertEquals(SCModuleFragmentReference.WEB_VIEW, SCModuleFragmentReference.valueOf("boletos", "financeiro/boletos"))
        // a module is the same module by its key, in hashed collections too
        assertEquals(1, hashSetOf(Module(key = "boletos", name = "Boletos"), Module(key = "boletos", name = "2ª via")).size)
    }
}
