/*
 * Builds server URLs for the web screens: relative paths get the current environment host, and
 * every result gets its query rebuilt with only_content and the device id secure parameter.
 * formatWithErpPath first turns a path into the gerenciar/cd/<client>/<MM-yyyy>/<controller>
 * layout through ErpPathComponents, and then hands it to format. ErpPathComponents reads the
 * selected client from AccountManager and the current month from Util. Auth places a target URL,
 * URL-encoded, inside the host's auth/login_browser URL and appends every secure parameter. The
 * object keeps no state of its own, so host, client and month are read again on each call.
 */
package br.com.telridex.util

import android.net.Uri
import br.com.telridex.environment.EnvironmentManager
import br.com.telridex.security.SecureParameters
import br.com.telridex.system.accounts.AccountManager
import java.net.URLEncoder

object SCUrlUtil {
    val ERP_COMPLETE_PATH: String
        get() {
            // Read on each access, so it follows the client selected and the month at that moment.
            return ErpPathComponents.COMPLETE_PATH
        }

    fun format(url: String, onlyContent: Boolean = true): String {

        val host = EnvironmentManager.current.host
        var resultUrl = if (containsHttpSchema(url).not()) {
            "$host${url.removePrefix("/")}"
        } else url

        resultUrl = insertRequiredParameters(resultUrl,onlyContent)

        return resultUrl
    }

    /**
     * Replaces every only_content=true or only_content=false with the new value, or appends it
     * after ? or & when absent; Auth.generateWith uses it on the target URL before encoding it.
     */
    private fun insertOrChangeOnlyContentValue(url: String,onlyContent:Boolean):String {
        val newOnlyContentValue = "only_content=$onlyContent"
        val onlyContentRegex = Regex("only_content=(true|false)")
        return if(onlyContentRegex.containsMatchIn(url)){
            url.replace(onlyContentRegex,newOnlyContentValue)
        }else{
            val pref = if(url.contains("?")) "&" else "?"
            "$url$pref$newOnlyContentValue"
        }
    }

    // Rebuilds the query string, setting only_content and adding the device id parameter
    private fun insertRequiredParameters(url:String,onlyContentValue:Boolean):String{
        // Everything after the first ? is joined with &, so a second ? acts as a separator:
        // "a?x=1?y=2" yields keys x and y.
        val urlParts = url.split("?")
        val inUrl = urlParts[0]
        val query = urlParts.drop(1).joinToString("&")
        var queryMap: MutableMap<String, Any> = query.split("&").filter { it.isNotBlank() }.map {
            // Only the text between the first and second = is kept as the value, a key without =
            // gets an empty value, and a repeated key keeps its last value; values are not
            // re-encoded.
            val keyValue = it.split("=")
            keyValue.first() to keyValue.getOrElse(1) { "" }
        }.toMap().toMutableMap()

        // Overwrites any only_content already present; the map keeps insertion order, so existing
        // keys stay in their places.
        queryMap["only_content"] = onlyContentValue

        queryMap = queryMap.toMutableMap().apply {
            putAll(getSecureParamsEncrypted(SecureParameters.KEY_DEVICE_ID))
        }

        // The map always holds only_content here, so the result always carries a ? query.
        val queryStr = queryMap.map { (key, value) -> "$key=$value" }
            .joinToString("&", prefix = "?")

        return "$inUrl$queryStr"

    }

    fun formatWithErpPath(url: String, onlyContent: Boolean = true): String {
        var myUrl = url
        if (containsHttpSchema(url)) {
            val uri = Uri.parse(url)
            // Scheme and host are dropped here, because format adds the environment host back.
            myUrl = uri.path + (uri.query?.let { "?$it" } ?: "")
        }
        val urlParts = myUrl.split("?")
        val path = urlParts[0]
        // Only the text between the first and second ? is kept as the query.
        val query = urlParts.getOrNull(1)
        val erpPathComponents = ErpPathComponents.generate(path)

        return format(
            erpPathComponents.toString() + (if (query == null) "" else "?$query"),
            onlyContent
        )
    }

    private fun containsHttpSchema(inUrl: String): Boolean =
        Regex("^((https|http)://)").containsMatchIn(inUrl)

    private fun getSecureParamsEncrypted(vararg keyQuery: String): Map<String, Any> {
        // Null values become empty strings and the KEY_TIME value is URL-encoded; with no keys
        // given every parameter is returned, otherwise only the listed ones.
        return SecureParameters.getSecureParams().mapValues { it.value ?: "" }.toMutableMap().also {
            it[SecureParameters.KEY_TIME] =
                URLEncoder.encode(it[SecureParameters.KEY_TIME].toString(), "UTF-8")
        }.filterKeys { key -> keyQuery.isEmpty() || key in keyQuery }.toMap()
    }

    object Auth {
        fun insertSafetyParametersInQuery(url: String, vararg more: Pair<String, String>): String {

            val urlParams = getSecureParamsEncrypted()

            val urlHasQueryParams = url.contains("?")

            // Extra pairs go in after the secure parameters and replace any with the same key;
            // their values are appended as given, so callers must encode them.
            return url + (if (urlHasQueryParams) "&" else "?") +
                urlParams.toMutableMap().also {
                    more.forEach { (key, value) ->
                        it[key] = value
                    }
                }.entries.joinToString("&") {
                    "${it.key}=${it.value}"
                }
        }

        fun generateWith(urlParams: String, onlyContent: Boolean = true): String {
            val loginUrl = "${EnvironmentManager.current.host}auth/login_browser"
            // The target URL is URL-encoded as the url parameter so that its own ? and & stay
            // apart from the login query.
            return insertSafetyParametersInQuery(
                loginUrl,
                "url" to URLEncoder.encode(
                    insertOrChangeOnlyContentValue(
                        urlParams,
                        onlyContent
                    ),
                    "UTF-8"
                )
            )
        }
    }

    /**
     * Holds the parts of an ERP path; toString rebuilds the path with the current month, not the
     * month parsed from the input.
     */
    data class ErpPathComponents(
        val basePath: String = BASE_PATH,
        val clientId: Long,
        val controllerPath: String,
    ) {
        companion object {
            val BASE_PATH = "gerenciar/cd"
            /**
             * Groups: 1 the base path, 2 a signed client id, 3 the month as MM-yyyy with month 01
             * to 12, 4 the rest, possibly empty. The pattern is not anchored, so it matches
             * anywhere in the string.
             */
            val PATH_PATTERN_REGEX =
                "(" + BASE_PATH + ")/(-?[0-9]+)/(0[1-9]-[0-9]{4}|1[0-2]-[0-9]{4})/(.+|)"
            val PATH_REGEX = Regex(PATH_PATTERN_REGEX)

            val PATH_PATTERN_REGEX_MENU = "gerenciar/menu(.+|)"
            val PATH_REGEX_MENU = Regex(PATH_PATTERN_REGEX_MENU)

            val COMPLETE_PATH: String
                get() {
                    // Uses -1 when no client is selected, and has no trailing slash.
                    return "$BASE_PATH/${AccountManager.instance.clientSelected?.id ?: -1L}/${
                        Util.getCurrentDateFormatted(
                            "MM-yyyy"
                        )
                    }"
                }

            fun parse(from: String): ErpPathComponents? {
                var components: ErpPathComponents? = null
                // A menu component is made when the cd pattern matches and gerenciar/menu also
                // appears in the text; gerenciar/menu on its own is not enough, because the cd
                // pattern has to match first.
                PATH_REGEX.find(from)?.groupValues?.also { groups ->

                    PATH_REGEX_MENU.find(from)?.value?.also { regexMenuFoundValue ->
                        val clientId = groups.getOrElse(2) { "-1" }.toLong()
                        // Any query left in the rest is cut off.
                        val controllerPath = groups[4].substringBefore("?")
                        components = ErpPathComponents("gerenciar/menu", clientId, controllerPath)
                    } ?: run {
                        val clientId = groups.getOrElse(2) { "-1" }.toLong()
                        val controllerPath = groups[4].substringBefore("?")
                        components =
                            ErpPathComponents(clientId = clientId, controllerPath = controllerPath)
                    }


                }

                return components
            }

            fun generate(withPath: String): ErpPathComponents {
                // A path not already in the cd layout gets COMPLETE_PATH in front, e.g. "x/y" with
                // client 42 becomes gerenciar/cd/42/<MM-yyyy>/x/y; "gerenciar/menu" goes the same
                // way and then takes the menu branch.
                return parse(withPath) ?: parse(COMPLETE_PATH + "/" + withPath.removePrefix("/"))!!
            }

            fun hasErpPathComponents(u: String): Boolean {
                return PATH_REGEX.containsMatchIn(u)
            }
        }

        override fun toString(): String {

            val path: String
            // Menu paths drop the controller path and carry the client as cliente_id, so a query
            // added by formatWithErpPath follows a second ?, which insertRequiredParameters then
            // turns into &.
            if (basePath == "gerenciar/menu") {
                path = "$basePath?cliente_id=$clientId"
            } else {
                path =
                    "${basePath.replace("^/".toRegex(), "")}/$clientId/${Util.getCurrentDateFormatted("MM-yyyy")}/${
                        controllerPath.removePrefix("/")
                    }"
            }

            return path
        }
    }

}
