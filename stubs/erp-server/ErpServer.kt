/*
 * Stand-in for the ERP server that the app talks to through network/rest. The real server can't be
 * had here, so this small HTTP server (the JDK's own) answers the endpoints the app calls, with the
 * request and response shapes of the app's classes, from the seed data in seed.json beside it.
 * It checks passwords, issues device and user tokens, recognises the user by the user token the app
 * derives from them and checks the erp_token of the ERP_DEVICE header.
 * Run alone: see the README ("The stand-in ERP server").
 */
package erpserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

class ErpServer(seed: JsonObject = loadSeed()) {

    class Reply(val code: Int, val body: JsonElement? = null)

    private val settings = seed.getAsJsonObject("settings")
    private val erpSalt = settings["erp_salt"].asString
    private val userSalt = settings["user_salt"].asString
    private val users = seed.getAsJsonArray("users").map { it.asJsonObject }.toMutableList()
    private val clients = seed.getAsJsonArray("clients").map { it.asJsonObject }
    val notifications = seed.getAsJsonArray("notifications").map { it.asJsonObject }.toMutableList()
    private val acessos = seed.getAsJsonArray("acessos").map { it.asJsonObject }
    private val seed = seed

    /** Devices signed in: app_token (FCM token), user_token and the user they belong to. */
    val devices = mutableListOf<JsonObject>()

    /** Door commands accepted, in order. */
    val acionamentos = mutableListOf<JsonObject>()

    /** Forms received (contato and nos_contrate). */
    val forms = mutableListOf<JsonObject>()

    /** Paths requested, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private var server: HttpServer? = null
    private var nextDeviceId = 1L

    fun start(port: Int = settings["port"].asInt): ErpServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> exchange.use { respond(it) } }
            start()
        }
        return this
    }

    fun stop() = server?.stop(0)

    private fun respond(exchange: HttpExchange) {
        requests.add(exchange.requestURI.path.removePrefix("/"))
        val query = parseForm(exchange.requestURI.rawQuery)
        val bodyText = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = try {
            handle(exchange.requestMethod, exchange.requestURI.path.removePrefix("/"), query, bodyText,
                exchange.requestHeaders.getFirst("ERP_DEVICE"), exchange.requestHeaders.getFirst("Content-Type"))
        } catch (e: Exception) {
            e.printStackTrace()
            error(500, "Erro interno: ${e.message}")
        }
        val bytes = reply.body?.let { Gson().toJson(it).toByteArray() } ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Routes one request; [header] is the ERP_DEVICE header the app sends with every request. */
    fun handle(method: String, path: String, query: Map<String, String>, body: String,
               header: String?, contentType: String? = "application/json"): Reply {
        val params = if (contentType?.startsWith("application/x-www-form-urlencoded") == true) parseForm(body) else emptyMap()
        val json = if (contentType?.startsWith("application/json") == true && body.isNotBlank())
            JsonParser.parseString(body).asJsonObject else JsonObject()
        val device = header?.let { JsonParser.parseString(it).asJsonObject }
        if (device == null || device["erp_token"]?.asString != md5(device["time"].asString + erpSalt)) {
            return error(401, "Requisição sem um erp_token válido")
        }
        val erpPath = Regex("^gerenciar/cd/(-?\\d+)/\\d{2}-\\d{4}/(.+)$").find(path)
        return when {
            path == "session.json" && method == "POST" -> signIn(json)
            path == "session.json" && method == "PUT" -> updateToken(params)
            path == "session.json" && method == "DELETE" -> destroyDevice(params)
            path == "auth/google_oauth2_access_token/callback" -> socialSignIn("google", query["access_token"], json)
            path == "auth/facebook_access_token/callback" -> socialSignIn("facebook", query["access_token"], json)
            path == "recuperar_senha" -> forgotPassword(json)
            path == "contato" -> contact(json)
            path == "nos_contrate" -> hireUs(json)
            else -> {
                val user = userOf(device) ?: return error(401, "Sessão expirada, entre novamente")
                when {
                    path == "gerenciar/menu.json" -> menu(user, query["cliente_id"]?.toLongOrNull())
                    path == "erp/clientes.json" -> clientList(user, query["page"]?.toIntOrNull() ?: 1, query["filtro"])
                    path == "sistema/notificacoes.json" -> notificationList(user)
                    path == "sistema/notificacoes/ler_todas.json" -> markAsRead(user, json)
                    erpPath != null -> clientModule(user, erpPath.groupValues[1].toLong(), erpPath.groupValues[2], query)
                    else -> error(404, "Rota não encontrada: $path")
                }
            }
        }
    }

    private fun clientModule(user: JsonObject, clientId: Long, route: String, query: Map<String, String>): Reply {
        if (clientId !in clientIds(user)) return error(403, "Sem permissão para este cliente")
        return when (route) {
            "portaria/botoeiras.json" -> botoeiras(user, clientId)
            "portaria/botoeiras/acionar.json" -> acionar(user, clientId, query)
            "portaria/qrcodes.json" -> qrcodes(user)
            else -> error(404, "Rota não encontrada: $route")
        }
    }

    // region Session

    private fun signIn(json: JsonObject): Reply {
        val login = json.getAsJsonObject("user") ?: return error(422, "Informe o e-mail e a senha")
        val email = login["email"]?.asString.orEmpty()
        val user = users.find { it["email"].asString.equals(email, ignoreCase = true) }
            ?: return message(401, "Usuário não encontrado")
        if (user["senha"].asString != login["senha"]?.asString) return message(401, "Senha incorreta")
        return Reply(200, session(user, json))
    }

    private fun socialSignIn(service: String, token: String?, json: JsonObject): Reply {
        val email = seed.getAsJsonObject("social_tokens").getAsJsonObject(service)[token ?: ""]?.asString
            ?: return message(401, "Token de acesso inválido")
        return Reply(200, session(users.first { it["email"].asString == email }, json))
    }

    private fun session(user: JsonObject, json: JsonObject): JsonObject {
        val info = json.getAsJsonObject("device_info") ?: JsonObject()
        val device = JsonObject().apply {
            addProperty("id", nextDeviceId++)
            add("token", info["token"] ?: JsonNull.INSTANCE)
            addProperty("os", info["os"]?.asString ?: "")
            addProperty("user_token", UUID.randomUUID().toString())
            addProperty("user_id", user["id"].asLong)
        }
        devices.add(device)
        val userId = user["id"].asLong
        return JsonObject().apply {
            add("user", publicUser(user))
            add("device", device)
            add("notificacoes", JsonArray().apply {
                notifications.filter { it["destinatario_id"].asLong == userId && !it["lida"].asBoolean }.forEach { add(it) }
            })
        }
    }

    private fun updateToken(params: Map<String, String>): Reply {
        val device = devices.find { it["token"]?.takeIf { t -> !t.isJsonNull }?.asString == params["app_token"] }
            ?: return error(404, "Dispositivo não encontrado")
        device.addProperty("token", params["new_app_token"])
        return Reply(200)
    }

    private fun destroyDevice(params: Map<String, String>): Reply {
        val device = devices.find { userTokenOf(it) == params["user_token"] }
            ?: return error(404, "Dispositivo não encontrado")
        devices.remove(device)
        return Reply(200)
    }

    private fun forgotPassword(json: JsonObject): Reply {
        val email = json["email"]?.asString.orEmpty()
        if (users.none { it["email"].asString.equals(email, ignoreCase = true) })
            return error(422, "Não encontramos o e-mail $email")
        return Reply(200, JsonObject().apply { addProperty("message", "Instruções enviadas para $email") })
    }

    private fun userTokenOf(device: JsonObject) = sha256(userSalt + device["user_token"].asString)

    private fun userOf(header: JsonObject): JsonObject? {
        val token = header["user_token"]?.asString ?: return null
        val device = devices.find { userTokenOf(it) == token } ?: return null
        return users.find { it["id"].asLong == device["user_id"].asLong }
    }

    private fun publicUser(user: JsonObject) = JsonObject().apply {
        listOf("id", "email", "nome", "foto").forEach { add(it, user[it] ?: JsonNull.INSTANCE) }
    }

    // endregion

    // region ERP

    private fun clientIds(user: JsonObject) = user.getAsJsonArray("clientes").map { it.asLong }

    private fun clientJson(client: JsonObject) = JsonObject().apply {
        add("id", client["id"])
        add("nome", client["nome"])
        addProperty("host", "localhost:${settings["port"].asInt}")
        add("logo", client["logo"] ?: JsonNull.INSTANCE)
    }

    private fun menu(user: JsonObject, clientId: Long?): Reply {
        val client = clients.find { it["id"].asLong == clientId && clientId in clientIds(user) }
        return Reply(200, JsonObject().apply {
            add("user", publicUser(user))
            add("cliente", client?.let { clientJson(it) } ?: JsonNull.INSTANCE)
            add("theme", JsonObject().apply { add("menu_bg_color", client?.get("menu_bg_color") ?: JsonNull.INSTANCE) })
            add("menu", if (client != null) seed["menu"] else JsonArray())
            add("first_access", if (client != null) seed["first_access"] else JsonNull.INSTANCE)
            add("support_config", seed["support_config"])
        })
    }

    private fun clientList(user: JsonObject, page: Int, filter: String?): Reply {
        val perPage = settings["clients_per_page"].asInt
        val all = clients.filter { it["id"].asLong in clientIds(user) }
            .filter { filter.isNullOrBlank() || it["nome"].asString.contains(filter, ignoreCase = true) }
        val items = all.drop((page - 1) * perPage).take(perPage)
        return Reply(200, JsonObject().apply {
            add("list", JsonObject().apply {
                add("items", JsonArray().apply { items.forEach { add(clientJson(it)) } })
                add("pagination", JsonObject().apply {
                    addProperty("page", page)
                    addProperty("per_page", perPage)
                    addProperty("finished", page * perPage >= all.size)
                })
            })
        })
    }

    private fun notificationList(user: JsonObject): Reply {
        val userId = user["id"].asLong
        val items = notifications.filter { it["destinatario_id"].asLong == userId }
        return Reply(200, JsonObject().apply {
            add("list", JsonObject().apply {
                add("items", JsonArray().apply { items.forEach { add(it) } })
                add("pagination", JsonObject().apply {
                    addProperty("page", 1)
                    addProperty("finished", true)
                })
            })
            addProperty("user_id", userId)
        })
    }

    private fun markAsRead(user: JsonObject, json: JsonObject): Reply {
        val ids = json.getAsJsonArray("ids")?.map { it.asString } ?: return error(422, "Informe as notificações")
        notifications.filter { it["destinatario_id"].asLong == user["id"].asLong && it["id"].asString in ids }
            .forEach { it.addProperty("lida", true) }
        return Reply(200)
    }

    private fun unidadesOf(user: JsonObject, clientId: Long): List<JsonObject> {
        val mine = user.getAsJsonArray("unidades").map { it.asLong }
        return seed.getAsJsonObject("botoeiras").getAsJsonObject(clientId.toString())
            ?.getAsJsonArray("unidades")?.map { it.asJsonObject }?.filter { it["id"].asLong in mine }.orEmpty()
    }

    private fun botoeiras(user: JsonObject, clientId: Long): Reply {
        val data = seed.getAsJsonObject("botoeiras").getAsJsonObject(clientId.toString())
        return Reply(200, JsonObject().apply {
            add("locais", data?.get("locais") ?: JsonArray())
            add("minhas_unidades", JsonArray().apply { unidadesOf(user, clientId).forEach { add(it) } })
            addProperty("marcar_primeira_unidade", true)
        })
    }

    private fun acionar(user: JsonObject, clientId: Long, query: Map<String, String>): Reply {
        val panico = query["panico"] == "true"
        val leitorId = query["leitor_id"]?.toLongOrNull()
        val leitores = seed.getAsJsonObject("botoeiras").getAsJsonObject(clientId.toString())
            ?.getAsJsonArray("locais")?.flatMap { it.asJsonObject.getAsJsonArray("leitores").map { l -> l.asJsonObject } }.orEmpty()
        if (leitorId == null && !panico) return error(422, "Informe o leitor")
        if (leitorId != null && leitores.none { it["id"].asLong == leitorId }) return error(404, "Leitor não encontrado")
        val unidadeId = query["unidade_id"]?.toLongOrNull()
        if (unidadeId != null && unidadesOf(user, clientId).none { it["id"].asLong == unidadeId })
            return error(422, "A unidade não pertence ao usuário")
        acionamentos.add(JsonObject().apply {
            addProperty("user_id", user["id"].asLong)
            addProperty("leitor_id", leitorId)
            addProperty("panico", panico)
            addProperty("unidade_id", unidadeId)
            addProperty("mensagem", query["mensagem"])
        })
        return Reply(200)
    }

    private fun qrcodes(user: JsonObject): Reply {
        val mine = user.getAsJsonArray("unidades").map { it.asLong }
        return Reply(200, JsonObject().apply {
            add("acessos", JsonArray().apply {
                acessos.filter { it["unidade_id"].asLong in mine }.forEach { acesso ->
                    val link = "acesso/qrcode/${acesso["codigo"].asString}"
                    add(acesso.deepCopy().apply {
                        addProperty("tipo", "qrcode")
                        addProperty("icone", "sc-icon-qrcode")
                        addProperty("qrcode_link", link)
                        addProperty("qrcode_img", "data:image/png;base64," + qrPng(link))
                    })
                }
            })
        })
    }

    // endregion

    // region Forms

    private fun contact(json: JsonObject): Reply {
        val form = json.getAsJsonObject("contato") ?: return error(422, "Formulário vazio")
        missing(form, "nome", "email", "telefone", "mensagem")?.let { return it }
        forms.add(json)
        return Reply(200, JsonObject())
    }

    private fun hireUs(json: JsonObject): Reply {
        val form = json.getAsJsonObject("nos_contrate") ?: return error(422, "Formulário vazio")
        if (form["type"]?.asString == "morador") {
            missing(form, "nome", "email", "cliente", "casa_apartamento", "telefone")?.let { return it }
            forms.add(json)
            return Reply(200, JsonObject())
        }
        missing(form, "nome", "email", "cliente", "telefone")?.let { return it }
        val email = form["email"].asString
        if (users.any { it["email"].asString.equals(email, ignoreCase = true) }) return error(422, "E-mail já cadastrado")
        val password = UUID.randomUUID().toString().take(8)
        users.add(JsonObject().apply {
            addProperty("id", (users.maxOf { it["id"].asLong }) + 1)
            addProperty("email", email)
            addProperty("senha", password)
            add("nome", form["nome"])
            add("foto", JsonNull.INSTANCE)
            add("clientes", JsonArray())
            add("unidades", JsonArray())
        })
        forms.add(json)
        return Reply(200, JsonObject().apply {
            add("user", JsonObject().apply {
                addProperty("email", email)
                addProperty("senha", password)
            })
        })
    }

    private fun missing(form: JsonObject, vararg fields: String): Reply? {
        val empty = fields.filter { form[it]?.takeIf { v -> !v.isJsonNull }?.asString.isNullOrBlank() }
        return if (empty.isEmpty()) null else error(422, *empty.map { "O campo $it é obrigatório" }.toTypedArray())
    }

    // endregion

    companion object {

        fun loadSeed(): JsonObject {
            val text = ErpServer::class.java.getResource("/erp-server/seed.json")?.readText()
                ?: File("stubs/erp-server/seed.json").readText()
            return JsonParser.parseString(text).asJsonObject
        }

        fun error(code: Int, vararg messages: String) = Reply(code, JsonObject().apply {
            add("errors", JsonObject().apply { add("messages", JsonArray().apply { messages.forEach { add(it) } }) })
        })

        fun message(code: Int, message: String) = Reply(code, JsonObject().apply { addProperty("message", message) })

        fun md5(text: String) = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

        fun sha256(text: String) = hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.ISO_8859_1)))

        private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

        fun parseForm(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { pair ->
                pair.split("=", limit = 2).let { URLDecoder.decode(it[0], "UTF-8") to URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
            }

        /** The QR code of [text] as a base64 PNG. */
        fun qrPng(text: String): String {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
            val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until matrix.width) for (y in 0 until matrix.height)
                image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
            val out = ByteArrayOutputStream()
            ImageIO.write(image, "png", out)
            return Base64.getEncoder().encodeToString(out.toByteArray())
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = ErpServer()
            val port = args.firstOrNull()?.toInt() ?: server.settings["port"].asInt
            server.start(port)
            println("Stand-in ERP server on http://localhost:$port/ (Ctrl+C to stop)")
        }
    }
}
