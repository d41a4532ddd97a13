/*
 * Carries a list of QRCode access entries, which is empty when none are given.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.portaria.acesso.QRCode

data class QRCodesResponse(val acessos: List<QRCode> = emptyList())
