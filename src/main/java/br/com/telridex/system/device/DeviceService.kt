/*
 * Keeps the server's record of this device's push token in step with the local one and queues
 * failed server calls for retry. A failed token change is kept under one preferences key. A device
 * deletion the server refuses is stored as Gson JSON in a string set. checkIfHasAnyPending replays
 * both from that private preferences file.
 */
package br.com.telridex.system.device

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import br.com.telridex.domain.Device
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.rest.DeviceRest
import br.com.telridex.system.accounts.AccountManager

import com.google.gson.Gson

class DeviceService(private val mContext: Context) {

    private val TAG = "DeviceService"

    private val PENDING_NEW_TOKEN_TO_UPDATE_KEY = "pending_new_token_to_update"
    private val PENDING_DEVICE_DESTROY_LIST_KEY = "pending_device_destroy_list_key"
    private val PENDING_PREFERENCES_NAME = "br.com.telridex.pending_preferences"

    private val mNetworkConnection: NetworkConnection<DeviceRest> by lazy {
        NetworkConnection(DeviceRest::class.java, mContext)
    }

    private val mSharedPreferences: SharedPreferences by lazy {
        mContext.getSharedPreferences(PENDING_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * With no stored token, the new one is only saved locally and no server call is made; an equal
     * token does nothing, and a different one is sent to the server as a change from the old
     * token.
     */
    fun registerOrUpdateFCMToken(token: String){
        Log.i(TAG, "registerOrUpdateFCMToken: has token ${token.isNotBlank()}")
        val device = Device.getCurrent(mContext)
        if (device.token == null){
            DeviceDAO.Local.updateDeviceDataToken(mContext, token)
        }else  if (device.token != token){
            updateFCMToken(device, token)
        }
    }

    /**
     * On success the local token is replaced and the pending value cleared; on failure the new
     * token overwrites any earlier pending one, so only the latest is retried.
     */
    private fun updateFCMToken(device: Device, newToken: String){
        if (device.token == null){
            removeUpdateTokenPending()
            return
        }
        mNetworkConnection.newRequestAsyncWith(
                { rest -> rest.updateAppToken(device.token!!, newToken) },
                { _,_ ->
                    DeviceDAO.Local.updateDeviceDataToken(mContext, newToken)
                    removeUpdateTokenPending()
                },
                { _,_,_ ->
                    savePendingUpdate(newToken)
                }
        )
    }

    /**
     * Both tokens are required because the server call names the device by its push token and its
     * user by userToken.
     */
    fun destroy(device: Device){
        if (device.token == null || device.userToken == null) {
            Log.e(TAG, "Device não pode ser destruido, pelo falo de não ter token ou user_token" +
                    " .(token.isNull=${device.token==null} || userToken.isNull=${device.userToken==null}")
            return
        }
        // Only this handler is passed, so it sorts every response code: 2xx or 404 clears the
        // device from the pending set, and anything else, such as 500, adds it.
        mNetworkConnection.newRequestAsyncWith(
                { rest -> rest.destroyDevice(device.token!!, device.userToken!!, device.pushPlatform) },
                { _,code,_, _ ->
                    // A 404 means the device is already gone on the server
                    if (code in 200..299 || code == 404)
                        removeDeviceDestroyPending(device)
                    else{
                        saveDeviceDestroyPending(device)
                    }
                }
        )
    }

    /**
     * Local device data is deleted right after the request starts, without waiting for the result;
     * if the deletion fails, the device survives only as its JSON copy in the pending set.
     */
    fun destroyCurrentDevice() = AccountManager.instance.currentUser.let { user ->
        Device.getCurrent(mContext).copy(userToken = user?.token).also {
            destroy(it)
        }
        DeviceDAO.Local.deleteDeviceData(mContext)
    }



    fun tryDestroyDevicesPending() {
        Runnable{
            val set = mSharedPreferences.getStringSet(PENDING_DEVICE_DESTROY_LIST_KEY, null)
            // Each entry goes through destroy again, so success removes it and another failure
            // adds the same JSON string back, which the set keeps only once.
            set?.forEach {
                destroy(Gson().fromJson(it, Device::class.java))
            }
        }.run()
    }

    private fun saveDeviceDestroyPending(device: Device) = device.run {
        Log.i(TAG, "saveDeviceDestroyPending")
        // Copy the stored set; the instance returned by getStringSet must not be modified
        mSharedPreferences.getStringSet(PENDING_DEVICE_DESTROY_LIST_KEY, mutableSetOf())?.toMutableSet()
                .also { it?.add(Gson().toJson(device)) }.also {
                    mSharedPreferences.edit().putStringSet(PENDING_DEVICE_DESTROY_LIST_KEY, it).apply()
                }
    }

    private fun removeDeviceDestroyPending(device: Device) = Runnable{
        mSharedPreferences.getStringSet(PENDING_DEVICE_DESTROY_LIST_KEY, null)
                ?.toMutableList()?.also { list ->
                    // Walk backwards so removals don't shift the indices still to visit
                    (list.size - 1 downTo 0).forEach {
                        // Matching on userToken alone removes every pending entry for that user,
                        // whatever its push token; a null userToken matches entries that also have
                        // none.
                        if (Gson().fromJson(list[it], Device::class.java).userToken == device.userToken)
                            list.removeAt(it)
                    }
                    mSharedPreferences.edit().also {
                        if (list.isNotEmpty())
                            it.putStringSet(PENDING_DEVICE_DESTROY_LIST_KEY, list.toSet())
                        else
                            it.remove(PENDING_DEVICE_DESTROY_LIST_KEY)
                    }.apply()
                }
    }.run()



    private fun tryUpdateTokenPending(){
        if (mSharedPreferences.contains(PENDING_NEW_TOKEN_TO_UPDATE_KEY))
            // The pending token is applied to the device as it is read now; if that device has no
            // token, updateFCMToken just discards the pending value.
            mSharedPreferences.getString(PENDING_NEW_TOKEN_TO_UPDATE_KEY, null)
                    ?.also { updateFCMToken(Device.getCurrent(mContext), it) }
    }

    private fun removeUpdateTokenPending() = mSharedPreferences.apply {
        edit().remove(PENDING_NEW_TOKEN_TO_UPDATE_KEY).apply()
    }

    private fun savePendingUpdate(pendingNewToken: String){
        Log.i(TAG, "savePendingUpdate: $pendingNewToken ")
        mSharedPreferences.edit().apply {
            putString(PENDING_NEW_TOKEN_TO_UPDATE_KEY, pendingNewToken)
        }.apply()
    }

    /**
     * Both steps only start requests, and their results arrive later through the callbacks.
     */
    fun checkIfHasAnyPending(){
        tryUpdateTokenPending()
        tryDestroyDevicesPending()
    }
}
