/*
 * Property reference to QRCodeViewModel.qrcodeList, whose getter and setter go straight to the
 * receiver's property. A value set that is not a LiveData fails the cast with ClassCastException,
 * while the list element type goes unchecked at runtime.
 */
package br.com.telridex.erp.modules.portaria.qrcode

import androidx.lifecycle.LiveData

import br.com.telridex.domain.portaria.acesso.QRCode

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class QrcodeListPropertyReference(receiver: QRCodeViewModel) : MutablePropertyReference0Impl(receiver, QRCodeViewModel::class.java, "qrcodeList", "getQrcodeList()Landroidx/lifecycle/LiveData;", 0) {
    override fun get(): Any? {
        return (receiver as QRCodeViewModel).qrcodeList
    }

    @Suppress("UNCHECKED_CAST")
    override fun set(value: Any?) {
        (receiver as QRCodeViewModel).qrcodeList = value as LiveData<List<QRCode>>
    }
}
