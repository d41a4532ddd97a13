/*
 * Derives three LiveData views from the repository's single qrcodesState stream: a loading flag,
 * the current error, and the QR code list. All three map the same source, so one state change
 * updates each of them. loadQRCodeList asks the repository only while the list has no value, while
 * refreshQRCodeList always forwards to the repository.
 */
package br.com.telridex.erp.modules.portaria.qrcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import br.com.telridex.domain.portaria.acesso.QRCode
import br.com.telridex.respository.QRCodeRepository
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState

class QRCodeViewModel : ViewModel() {

    private val qrcodeRepository = QRCodeRepository()

    val isLoadingState: LiveData<Boolean> = Transformations.map(qrcodeRepository.qrcodesState) {
        return@map it is ResourceState.Loading
    }

    val errorOccurred: LiveData<ErrorObject> = Transformations.map(qrcodeRepository.qrcodesState) {
        // Every non-error state maps to null, so observers also receive null once an error is
        // replaced by another state.
        return@map if (it is ResourceState.Error) {
            it.data
        } else {
            null
        }
    }

    lateinit var qrcodeList: LiveData<List<QRCode>>

    /**
     * Converte o estado do repositório (ResourceState) na lista de QR codes.
     *     Em Success usa a lista recebida; nos demais estados mantém o valor atual da lista.
     */
    init {
        qrcodeList = Transformations.map(qrcodeRepository.qrcodesState) {
            return@map when (it) {
                is ResourceState.Success -> {
                    it.data.acessos
                }
                else -> {
                    // The isInitialized check is needed because the lambda reads the property it
                    // is assigning, and reading a lateinit property before assignment throws.
                    if (this::qrcodeList.isInitialized) qrcodeList.value else null
                }
            }
        }

    }

    fun loadQRCodeList() {
        // A mapped LiveData only holds a value after it has been observed and a Success has
        // arrived, so before that every call triggers a repository load.
        if (qrcodeList.value != null) {
            // Lista já carregada
        } else {
            qrcodeRepository.loadQRCodeList()
        }
    }

    fun refreshQRCodeList() {
        qrcodeRepository.refreshQRCodeList()
    }
}
