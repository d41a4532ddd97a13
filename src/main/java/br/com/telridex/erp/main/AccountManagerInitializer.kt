/*
 * Supplies the shared AccountManager instance as a no-argument function, returning it on every
 * call.
 */
package br.com.telridex.erp.main

import br.com.telridex.system.accounts.AccountManager

internal object AccountManagerInitializer: () -> AccountManager {

    override fun invoke(): AccountManager {
        return AccountManager.instance
    }
}
