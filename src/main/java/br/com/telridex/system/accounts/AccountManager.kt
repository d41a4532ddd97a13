/*
 * Keeps the signed-in user and the selected client in memory and in a private SharedPreferences
 * file as Gson JSON, loading each from its key the first time its getter finds the field empty.
 * Setting either property to a value writes its JSON, and setting it to null removes its key;
 * cleanAllDataSaved uses this to wipe the session before clearing notification data. The user's
 * token follows the device's userToken: the getter fills a missing token from it, and the setter
 * keeps or drops the held token depending on it.
 */
package br.com.telridex.system.accounts

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import br.com.telridex.App
import br.com.telridex.domain.Client
import br.com.telridex.domain.Device
import br.com.telridex.domain.User
import br.com.telridex.erp.notification.NotificationDAO
import br.com.telridex.pushmessage.manager.NotificationReceivedManager
import br.com.telridex.security.SecureUtil
import com.google.gson.Gson

/**
 * Responsável por gerenciar o usuário basicamente com as informações ficam salvas no SharedPreference.
 * Caso tenha outras informações relevantes para salvar, aconselho salvar no banco de dados
 */
class AccountManager private constructor (
    val mContext: Context
) {

    /**
     * Built lazily on first access from App.instance and shared by every caller.
     */
    companion object {
        @JvmStatic
        val instance: AccountManager by lazy {
            AccountManager(App.instance)
        }
    }

    enum class State {
        ONLINE, OFFLINE
    }

    private val TAG = "AccountManager"

    private val CURRENT_USER_DATA_KEY   = "CURRENT_USER_DATA"
    private val CLIENT_SELECTED_DATA_KEY   = "CLIENT_SELECTED_DATA"

    private val CURRENT_USER_PREFERENCES_FILE_NAME = "br.com.telridex.CURRENT_USER_DATA"


    /**
     * Opened on first use; both keys live in this one file, so removing one leaves the other in
     * place.
     */
    private val sharedPreference: SharedPreferences by lazy {
        mContext.getSharedPreferences(CURRENT_USER_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }


    private var _currentUser: User? = null
    var currentUser: User?
        get() {
            if (_currentUser == null) {
                // Loads only while the field is null; a missing key leaves it null, so every read
                // retries preferences until something is stored.
                sharedPreference.getString(CURRENT_USER_DATA_KEY, null)?.let {
                    val gson = Gson()
                    _currentUser = gson.fromJson(it, User::class.java)
                }
            }

            val device = Device.getCurrent(mContext)
            // Runs on every read: when the user has no token but the device has a userToken, the
            // token comes from SecureUtil and is kept in memory only, not saved.
            if (_currentUser?.token == null && device.userToken != null) {
                _currentUser?.token = device.userToken?.let { SecureUtil.encryptUserToken(it) }
            }

            return _currentUser
        }
        set(value) {
            // The incoming token is ignored: if the device has no userToken, the previously held
            // token is carried over, otherwise it becomes null so the getter can set it again from
            // the device.
            _currentUser = value?.copy(token =  if (Device.getCurrent(mContext).userToken == null) _currentUser?.token else null)
            if (_currentUser != null) {
                saveCurrentUser()
            } else {
                removeCurrentUser()
            }
        }


    private var _clientSelected: Client? = null
    var clientSelected: Client?
        get() {
            if (_clientSelected == null) {
                sharedPreference.getString(CLIENT_SELECTED_DATA_KEY, null)?.let {
                    val gson = Gson()
                    _clientSelected = gson.fromJson(it, Client::class.java)
                }
            }
            return _clientSelected
        }
        set(value) {
            _clientSelected = value
            if (_clientSelected != null) {
                saveClientSelected()
            } else {
                removeClientSelectedData()
            }
        }

    val hasClientSelected: Boolean
        get() = clientSelected != null


    /**
     * ONLINE exactly when a user can be read, either from memory or from preferences.
     */
    val userState: AccountManager.State
        get() {
            val user = currentUser
            return if (user != null) State.ONLINE else State.OFFLINE
        }

    /**
     * Salva todos os dados que são necessários em arquivo local
     */
    private fun saveDataInFile() {
        saveCurrentUser()
        saveClientSelected()
    }

    /**
     * Salva o usuário atual em arquivo local
     */
    private fun saveCurrentUser() {
        Log.i(TAG, "saveCurrentUser()")
        _currentUser?.let {currentUser ->
            val gson = Gson()
            val representation = gson.toJson(currentUser)
            sharedPreference.edit().putString(CURRENT_USER_DATA_KEY, representation).apply()
        }
    }

    private fun saveClientSelected() {
        Log.i(TAG, "saveClientSelected()")
        _clientSelected?.let {client ->
            val gson = Gson()
            val representation = gson.toJson(client)
            sharedPreference.edit().putString(CLIENT_SELECTED_DATA_KEY, representation).apply()
        }
    }


    /**
     * Apaga todos os dados gravados localmente e em memória
     */
    fun cleanAllDataSaved() {
        Log.i(TAG, "cleanAllDataSaved()")
        // Assigning null goes through the setters, which also delete both keys from preferences.
        currentUser = null
        clientSelected = null

        NotificationDAO.Local.cleanCache(mContext)
        NotificationReceivedManager.removeAllNotificationDelivered()
    }



    private fun removeCurrentUser() {
        Log.i(TAG, "removeCurrentUser()")
        sharedPreference.edit().remove(CURRENT_USER_DATA_KEY).apply()
    }

    private fun removeClientSelectedData() {
        Log.i(TAG, "removeClientSelectedData()")
        sharedPreference.edit().remove(CLIENT_SELECTED_DATA_KEY).apply()
    }

    /**
     * Substitui o usuário atual e salva os dados localmente
     */
    fun migrateUserData(user: User) {
        // Sets the field directly, skipping the setter's token handling, so the user's own token
        // is kept; saveDataInFile also rewrites the selected client if one is loaded.
        _currentUser = user

        saveDataInFile()
    }

}
