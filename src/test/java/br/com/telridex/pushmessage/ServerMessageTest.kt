package br.com.telridex.pushmessage

import br.com.telridex.ErpTest
import br.com.telridex.domain.Device
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.system.device.DeviceDAO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Actions of push messages, delivered by the host through the service's onMessageReceived. */
class ServerMessageTest : ErpTest() {

    @Test
    fun logoutSignsTheUserOutAndAnUpdateIsOnlyLogged() {
        signIn()
        // APP_UPDATE leaves the session alone. LOGOUT signs out only when user_id matches the
        // signed-in user, 1 here.
        push("action" to "APP_UPDATE", "user_id" to "1")
        assertEquals("maria@condominio.com.br", AccountManager.instance.currentUser?.email)
        push("action" to "LOGOUT", "user_id" to "2")
        assertEquals("maria@condominio.com.br", AccountManager.instance.currentUser?.email)
        push("action" to "LOGOUT", "user_id" to "1")
        assertNull(AccountManager.instance.currentUser)

        // a message while nobody is signed in: the device is forgotten
        DeviceDAO.Local.updateDeviceData(app, Device(id = 5, userToken = "token-antigo"))
        push("user_id" to "1", "destinatario_id" to "1", "id" to "x1", "msg" to "Olá")
        // A message that arrives while nobody is signed in clears the stored userToken.
        assertNull(Device.getCurrent(app).userToken)
    }
}
