/*
 * Checks the web module's rules without a screen: which hosts SecureUtil allows, how
 * SCWebViewClient blocks links to other hosts, and which message it reports for each page load
 * error code.
 */
package br.com.telridex.erp.modules

import android.webkit.WebView
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.erp.modules.web.SCWebViewClient
import br.com.telridex.security.SecureUtil
import br.com.telridex.system.accounts.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

@Suppress("DEPRECATION")
class WebRulesTest : ErpTest() {

    @Test
    fun allowedDomainsAreTheHostsWithoutSchemeWwwPortOrPath() {
        AccountManager.instance.clientSelected = Client(10, "Jardim", host = "https://www.cliente.com.br:8443/erp")
        val domains = SecureUtil.allowedDomains
        assertTrue("localhost" in domains)
        assertTrue("cliente.com.br" in domains)

        val blocked = mutableListOf<String?>()
        val client = SCWebViewClient(object : SCWebViewClient.WebClientNotificationListener {
            override fun onUrlNotAllowed(url: android.net.Uri?) { blocked.add(url?.toString()) }
        })
        val web = WebView(app)
        // Returning false lets the WebView load the link; maps.google.com passes, so subdomains of
        // an allowed name are accepted, while blocked links, null included, return true and reach
        // onUrlNotAllowed.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://maps.google.com/x"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://cliente.com.br/boletos"))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://golpe.example.net/"))
        assertTrue(client.shouldOverrideUrlLoading(web, null as String?))
        // an allowed name inside another host, or with any character for its dot, is another site
        assertTrue(client.shouldOverrideUrlLoading(web, "https://google.com.golpe.net/"))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://googlexcom.net/"))
        // Only the blocked links were reported, in order, with the null link kept as null.
        assertEquals(listOf("https://golpe.example.net/", null, "https://google.com.golpe.net/", "https://googlexcom.net/"), blocked)
    }

    @Test
    fun eachLoadErrorCodeHasItsMessage() {
        val messages = mutableListOf<String?>()
        val client = SCWebViewClient(object : SCWebViewClient.WebClientNotificationListener {
            override fun onReceivedError(failingUrl: String?, errorMessage: String?, errorCode: Int) { messages.add(errorMessage) }
        })
        val web = WebView(app)
        // Each code goes through the deprecated callback; the listener gets the code's message,
        // then " : " and the code, for example the timeout text followed by " : -8".
        listOf(-8, -2, -13, -14, -1).forEach { client.onReceivedError(web, it, "", "http://localhost:8089/") }
        assertEquals(listOf(R.string.error_timeout to -8, R.string.error_network_failure_connection_with_server_message to -2,
            R.string.error_file_generic to -13, R.string.error_file_not_found to -14, R.string.error_network_unknown_message to -1)
            .map { (text, code) -> "${app.getString(text)} : $code" }, messages)
    }
}
