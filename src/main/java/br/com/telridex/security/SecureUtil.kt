/*
 * Salts and SHA-2 hashes user tokens, and builds the allowed-domain list from fixed hosts plus the
 * current environment's and selected client's hosts.
 */
package br.com.telridex.security

import br.com.telridex.environment.EnvironmentManager
import br.com.telridex.extensions.sha2
import br.com.telridex.system.accounts.AccountManager

class SecureUtil {
    companion object {
        fun encryptUserToken(userToken: String): String = "${EnvironmentManager.current.userSalt}$userToken".sha2()

        val allowedDomains: List<String>
            get() {
                // Strips scheme, "www." prefix, port and path, leaving only the host name
                val getDomain: (String?) -> String? = { url ->
                    url?.replace(Regex("((http|https)://)?(www.)?"), "")
                        ?.replace(Regex(":\\d+"), "")
                        ?.let { domain ->
                            val index = domain.indexOf("/")
                            if (index > 0) domain.substring(0 until index) else domain
                        }
                }
                // A null host from either lookup is dropped by filterNotNull, and the list is
                // rebuilt on every access.
                return listOf(
                    "zopim.com",
                    "google.com",
                    "amazonaws.com",
                    "analytics.google.com",
                    "googletagmanager.com",
                    "herokuapp.com",
                    getDomain(EnvironmentManager.current.host),
                    getDomain(AccountManager.instance.clientSelected?.host),
                ).filterNotNull()
            }
    }
}
