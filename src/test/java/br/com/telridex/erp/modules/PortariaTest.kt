/*
 * Drives the portaria screens inside MainUserActivity under Robolectric, against the test server
 * on port 8089. open signs in, picks a client, opens a module through the drawer and waits for the
 * fragment tagged with the module URL; itemsOf reads the rows a RecyclerView currently holds. The
 * tests cover door and panic commands, QR code cards with the image viewer and link copying,
 * keeping data across recreation, dropping observers on detach, and how errors show when the
 * server fails or refuses the client.
 */
package br.com.telridex.erp.modules

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.domain.Module
import br.com.telridex.erp.ClipboardActivity
import br.com.telridex.erp.ImageViewerActivity
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.erp.modules.portaria.botoeira.BotoeiraFragment
import br.com.telridex.erp.modules.portaria.botoeira.BotoeiraViewModel
import br.com.telridex.erp.modules.portaria.qrcode.QRCodeAdapter
import br.com.telridex.network.NetworkConnectProvider
import br.com.telridex.system.accounts.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import okhttp3.OkHttpClient
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

class PortariaTest : ErpTest() {

    private lateinit var screen: ActivityController<MainUserActivity>

    /**
     * Sign-in and client selection come before the activity is built; the module fragment is then
     * found by its tag, which is the module URL.
     */
    private fun open(clientId: Long, key: String, url: String): MainUserActivity {
        signIn()
        AccountManager.instance.clientSelected = Client(clientId, "cliente")
        screen = Robolectric.buildActivity(MainUserActivity::class.java).setup()
        val main = screen.get()
        waitFor { main.supportFragmentManager.fragments.isNotEmpty() }
        main.onDrawerModuleClick(Module(key = key, name = key, urlController = url))
        waitFor { main.supportFragmentManager.fragments.any { it.tag == url } }
        return main
    }

    /**
     * Only the children the RecyclerView currently holds are read, and those lacking the given
     * text view are dropped, so rows of another kind in the same list are not counted.
     */
    private fun itemsOf(main: MainUserActivity, recycler: Int, text: Int): List<View> {
        val list = main.findViewById<RecyclerView>(recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(text) != null }
    }

    @Test
    fun botoeiraListsPlacesAndUnitsAndSendsDoorAndPanicCommands() {
        val main = open(10, "botoeira", "portaria/abrirBotoeira")
        assertEquals(main.getString(R.string.botoeira_title), main.supportActionBar?.title)
        // Three reader rows under two place names: the list mixes place rows and reader rows, and
        // the readers are counted apart.
        waitFor { itemsOf(main, R.id.botoeiraLocaisRecycler, R.id.botoeiraLeitorNome).size == 3 }
        assertEquals(listOf("Portão social", "Garagem"), textsOf(main.window.decorView, R.id.botoeiraLocalNome))
        val spinner = main.findViewById<Spinner>(R.id.botoeiraSelecionarUnidadeSpinner)
        // The first unit, Apto 101, is preselected and its selector is shown.
        assertEquals("Apto 101", spinner.selectedItem)
        assertTrue(main.findViewById<View>(R.id.botoeiraSelecionarUnidadeContainer).isShown)

        itemsOf(main, R.id.botoeiraLocaisRecycler, R.id.botoeiraLeitorNome).first().performClick()
        // The dialog's negative button sends a plain opening and its positive button a panic
        // command, as the recorded panico values below show.
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        waitFor { snackbarText(main) == main.getString(R.string.sucesso_acionamento_botoeira_msg) }
        itemsOf(main, R.id.botoeiraLocaisRecycler, R.id.botoeiraLeitorNome).last().performClick()
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        // The panic message is typed while the second command may still be in flight; it travels
        // with the floating button's command, checked below.
        type(main, R.id.botoeiraMensagemPanico, "Socorro no bloco B")
        waitFor { server.acionamentos.size == 2 }
        click(main, R.id.botoeiraAcionarPanicoFab)
        waitFor { server.acionamentos.size == 3 }
        // Each recorded command reads as reader, panic, unit: the floating button sends no reader,
        // and all three carry the selected unit 100.
        assertEquals(listOf("11 false 100", "21 true 100", "null true 100"),
            server.acionamentos.map { "${it["leitor_id"]} ${it["panico"]} ${it["unidade_id"]}" })
        assertEquals("Socorro no bloco B", server.acionamentos.last()["mensagem"].asString)

        // With the server stopped, a command fails and the connection error reaches the snackbar.
        server.stop()
        itemsOf(main, R.id.botoeiraLocaisRecycler, R.id.botoeiraLeitorNome).first().performClick()
        pressDialog(DialogInterface.BUTTON_NEGATIVE)
        waitFor { snackbarText(main)?.contains("Failed to connect") == true }

        // a pull reloads: with the server down, the load error shows
        pullToRefresh(main.findViewById(R.id.botoeiraSwipeRefresh))
        waitFor { snackbarText(main)?.endsWith(": -999") == true }

        // a command still unanswered when the screen is left ends with the screen
        val requests = (NetworkConnectProvider.mRetrofit.callFactory() as OkHttpClient).dispatcher
        // Binding the port again lets connections in but never answers them, so the panic command
        // stays pending until the screen is left.
        ServerSocket(8089).use {
            click(main, R.id.botoeiraAcionarPanicoFab)
            main.supportFragmentManager.popBackStackImmediate()
            // The check waits for OkHttp to report no running calls after the pop, then idles the
            // main looper so callbacks posted as the call ends run before the fragment check.
            waitFor { requests.runningCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(main.supportFragmentManager.fragments.none { it is BotoeiraFragment })
    }

    @Test
    fun qrCodesShowTheirCardsAndTheImageViewerAndTheLinkCanBeCopied() {
        val main = open(10, "qrcode", "portaria/qrcodes")
        assertEquals(main.getString(R.string.qrcode_title), main.supportActionBar?.title)
        waitFor { itemsOf(main, R.id.qrcodeRecyclerView, R.id.qrcodeCardPessoaNome).size == 2 }
        assertEquals(listOf("Carlos Visitante", "Ana Diarista"), textsOf(main.window.decorView, R.id.qrcodeCardPessoaNome))
        assertEquals(listOf("1 de 3 créditos usado", "Créditos ilimitados"), textsOf(main.window.decorView, R.id.qrcodeCardCreditos))
        assertEquals(listOf("De 10/01/2026 08:00 até 12/01/2026 18:00", "A partir de 01/01/2026 07:00"),
            textsOf(main.window.decorView, R.id.qrcodeCardValidade))

        // Tapping a card opens ImageViewerActivity on the code's URL with only_content=false, and
        // the viewer shows the same credits text as the card.
        itemsOf(main, R.id.qrcodeRecyclerView, R.id.qrcodeCardPessoaNome).first().findViewById<View>(R.id.qrcodeCardContainer).performClick()
        val viewerIntent = shadowOf(main).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewerIntent.component?.className)
        assertTrue(viewerIntent.dataString!!.startsWith("http://localhost:8089/acesso/qrcode/QR-0001?only_content=false"))
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, viewerIntent).setup().get()
        assertEquals("1 de 3 créditos usado", viewer.findViewById<TextView>(R.id.image_viewer_description).text)
        assertTrue(viewer.findViewById<View>(R.id.image_viewer_share).isShown)

        // Sharing offers a chooser whose alternate intents include copying the link; running that
        // intent through ClipboardActivity puts the viewer URL on the clipboard and shows a toast.
        itemsOf(main, R.id.qrcodeRecyclerView, R.id.qrcodeCardPessoaNome).first().findViewById<View>(R.id.qrcodeCardShareButton).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val copy = chooser.getParcelableArrayExtra(Intent.EXTRA_ALTERNATE_INTENTS)!!.map { it as Intent }
            .first { it.action == ClipboardActivity.ACTION_COPY_LINK_TO_CLIPBOARD }
        Robolectric.buildActivity(ClipboardActivity::class.java, copy).setup()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(viewerIntent.dataString, clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.clipboard_link_copied_msg), ShadowToast.getTextOfLatestToast())

        // a card tapped while its list changes opens nothing
        val card = itemsOf(main, R.id.qrcodeRecyclerView, R.id.qrcodeCardPessoaNome).first().findViewById<View>(R.id.qrcodeCardContainer)
        (main.findViewById<RecyclerView>(R.id.qrcodeRecyclerView).adapter as QRCodeAdapter).postQRCodeList(emptyList())
        card.performClick()
        assertNull(shadowOf(main).nextStartedActivity)

        // with the list shown, a failed pull to refresh keeps it and says so in a snackbar
        server.stop()
        pullToRefresh(main.findViewById(R.id.qrcodeSwipeRefresh))
        waitFor { snackbarText(main)?.contains("Failed to connect") == true }
        assertEquals(2, main.findViewById<RecyclerView>(R.id.qrcodeRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun aRecreatedScreenKeepsItsQrCodesAndAViewGoneLeavesNoObserversBehind() {
        open(10, "qrcode", "portaria/qrcodes")
        waitFor { itemsOf(screen.get(), R.id.qrcodeRecyclerView, R.id.qrcodeCardPessoaNome).size == 2 }
        // After recreation the list comes back with only one request for qrcodes.json, so the
        // loaded codes outlive the activity.
        screen.recreate()
        waitFor { itemsOf(screen.get(), R.id.qrcodeRecyclerView, R.id.qrcodeCardPessoaNome).size == 2 }
        assertEquals(1, server.requests.count { it.endsWith("portaria/qrcodes.json") })

        val main = screen.get()
        main.onDrawerModuleClick(Module(key = "botoeira", name = "botoeira", urlController = "portaria/abrirBotoeira"))
        waitFor { main.supportFragmentManager.fragments.any { it is BotoeiraFragment } }
        val botoeira = main.supportFragmentManager.fragments.single { it is BotoeiraFragment }
        // The view model is fetched from the fragment's own store.
        val model = ViewModelProvider(botoeira).get(BotoeiraViewModel::class.java)
        // Detaching destroys the fragment's view but keeps the fragment, so errorLive losing and
        // regaining observers shows they follow the view's lifetime.
        main.supportFragmentManager.beginTransaction().detach(botoeira).commitNow()
        assertFalse(model.errorLive.hasObservers())
        main.supportFragmentManager.beginTransaction().attach(botoeira).commitNow()
        assertTrue(model.errorLive.hasObservers())
    }

    @Test
    fun qrCodeErrorsShowTheErrorViewWithAnEmptyListAndTheServersMessage() {
        signIn()
        AccountManager.instance.clientSelected = Client(10, "cliente")
        val main = Robolectric.buildActivity(MainUserActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.fragments.isNotEmpty() }
        // The client is switched to 13 after the main screen is up, so only the QR code load meets
        // the refusal.
        AccountManager.instance.clientSelected = Client(13, "sem acesso")
        main.openContentFrom("qrcode", "portaria/qrcodes")
        waitFor { textsOf(main.window.decorView, R.id.error_message).isNotEmpty() }
        // The error view puts the code before the server text, unlike the view model's load error,
        // and the list view stays in the layout.
        assertEquals(listOf("403Sem permissão para este cliente"), textsOf(main.window.decorView, R.id.error_message))
        assertNotNull(main.findViewById<View>(R.id.qrcodeRecyclerView))
    }
}
