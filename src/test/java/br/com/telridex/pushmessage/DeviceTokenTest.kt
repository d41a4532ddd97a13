/*
 * Feeds push tokens through messagingService().onNewToken and checks where each one lands. A first
 * token is kept on the local Device and reaches the server at sign-in, and a later one updates
 * both. While the server is stopped, the token waits under a pending preference until
 * checkIfHasAnyPending sends it.
 */
package br.com.telridex.pushmessage

import br.com.telridex.ErpTest
import br.com.telridex.domain.Device
import br.com.telridex.system.device.DeviceService
import org.junit.Assert.assertEquals
import org.junit.Test

class DeviceTokenTest : ErpTest() {

    private fun newToken(token: String) = messagingService().onNewToken(token)

    @Test
    fun aFirstTokenIsStoredAChangedOneUpdatesTheServerOrWaitsForTheNextStart() {
        newToken("fcm-a")
        assertEquals("fcm-a", Device.getCurrent(app).token)
        signIn()
        assertEquals("fcm-a", server.devices.single()["token"].asString)

        newToken("fcm-b")
        waitFor { Device.getCurrent(app).token == "fcm-b" }
        assertEquals("fcm-b", server.devices.single()["token"].asString)

        server.stop()
        newToken("fcm-c")
        val pending = app.getSharedPreferences("br.com.telridex.pending_preferences", 0)
        waitFor { pending.getString("pending_new_token_to_update", null) == "fcm-c" }
        // The failed update keeps fcm-b as the stored token, so only the pending key holds fcm-c.
        assertEquals("fcm-b", Device.getCurrent(app).token)

        server.start()
        DeviceService(app).checkIfHasAnyPending()
        waitFor { server.devices.single()["token"].asString == "fcm-c" }
        waitFor { !pending.contains("pending_new_token_to_update") }
    }
}
