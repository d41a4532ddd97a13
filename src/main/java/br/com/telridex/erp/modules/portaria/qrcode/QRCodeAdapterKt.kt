package br.com.telridex.erp.modules.portaria.qrcode
