/*
 * Lists QRCode entries as cards in a RecyclerView. postQRCodeList replaces the whole backing list
 * with the credited codes first and then redraws every card. Each holder styles its card by
 * whether the code has credits and fills in the name, validity, credit text and bitmap. Clicks on
 * the card or on the share button go to two optional callbacks, each with the entry at the
 * holder's current position. When a holder is recycled, it goes back to the credited style and its
 * content is cleared.
 */
package br.com.telridex.erp.modules.portaria.qrcode

import android.graphics.Typeface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import br.com.telridex.R
import br.com.telridex.domain.portaria.acesso.QRCode
import br.com.telridex.extensions.dpToPx

import com.google.android.material.card.MaterialCardView

class QRCodeAdapter : RecyclerView.Adapter<QRCodeAdapter.ViewHolder>() {

    /**
     * Created lazily on first use; postQRCodeList is the only place that changes it.
     */
    private val _qrcodeList: MutableList<QRCode> by lazy { mutableListOf<QRCode>() }

    /**
     * Called with the entry when its share button is tapped; while null, the tap does nothing.
     */
    var onShareQRCodeListener: ((QRCode) -> Unit)? = null

    /**
     * Receives the tapped card's QR image view together with its entry.
     */
    var onQRCodeClickListener: ((View, QRCode) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.qrcode_card_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return _qrcodeList.count()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.onBindView(_qrcodeList[position])
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.onUnbindView()
    }

    fun postQRCodeList(qrcodes: List<QRCode>) {
        // Boolean sort keys put false before true, so sorting descending puts credited codes
        // first, and because the sort is stable each group keeps its incoming order.
        _qrcodeList.apply {
            clear()
            // QR codes with credits come first
            addAll(qrcodes.sortedByDescending { it.aCreditos() })
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view),
        View.OnClickListener {

        fun onBindView(qrcode: QRCode) {
            // Runs first so that the enabled state, typeface, share button visibility and
            // elevation match this code before the texts are set.
            setupWithoutCredLayout(qrcode.aCreditos())
            itemView.apply {
                findViewById<AppCompatTextView>(R.id.qrcodeCardPessoaNome).text = qrcode.pessoaNome
                findViewById<AppCompatTextView>(R.id.qrcodeCardValidade).text = qrcode.getValidadeText(itemView.context)
                findViewById<AppCompatTextView>(R.id.qrcodeCardCreditos).text = qrcode.getCreditosText(itemView.context)
                // The holder itself handles both clicks, and onClick tells the two apart by view
                // id.
                findViewById<ConstraintLayout>(R.id.qrcodeCardContainer).setOnClickListener(this@ViewHolder)
                findViewById<AppCompatImageView>(R.id.qrcodeCardShareButton).setOnClickListener(this@ViewHolder)
                findViewById<AppCompatImageView>(R.id.qrcodeCardQRImage).setImageBitmap(qrcode.qrcodeImageBitmap())
            }
        }

        private fun setupWithoutCredLayout(aCreditos: Boolean) {
            // Without credits, the four views are disabled, the credit text is bold, the share
            // button is gone and the elevation is 0. With credits, the views are enabled, the text
            // is normal, the share button is visible and the elevation is 3dp.
            var visibility = View.GONE
            listOf<View>(
                itemView.findViewById<ConstraintLayout>(R.id.qrcodeCardContainer),
                itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardPessoaNome),
                itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardCreditos),
                itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardValidade)
            ).forEach {
                it.isEnabled = aCreditos
            }
            itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardCreditos).setTypeface(null, getCredTextStyle(aCreditos))

            var elevation = 0f
            if (aCreditos) {
                visibility = View.VISIBLE
                elevation = itemView.resources.dpToPx(3f)
            }
            itemView.findViewById<AppCompatImageView>(R.id.qrcodeCardShareButton).visibility = visibility
            // View elevation exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.findViewById<MaterialCardView>(R.id.qrcodeCard).elevation = elevation
            }
        }

        private fun getCredTextStyle(aCreditos: Boolean): Int =
            if (aCreditos) Typeface.NORMAL else Typeface.BOLD

        fun onUnbindView() {
            // Restores the credited defaults before clearing the texts and image, so a reused
            // holder starts from a neutral state.
            setupWithoutCredLayout(aCreditos = true)
            itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardValidade).text = null
            itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardCreditos).text = null
            itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardPessoaNome).text = null
            itemView.findViewById<AppCompatImageView>(R.id.qrcodeCardQRImage).setImageDrawable(null)
            itemView.findViewById<AppCompatTextView>(R.id.qrcodeCardCreditos).setTypeface(null, Typeface.NORMAL)
        }

        override fun onClick(v: View?) {
            // adapterPosition can be NO_POSITION (-1) or out of range after a list change, and
            // getOrNull then turns the click into a no-op.
            val qrcode = _qrcodeList.getOrNull(adapterPosition) ?: return
            when(v?.id) {
                R.id.qrcodeCardShareButton -> {
                    onShareQRCodeListener?.invoke(qrcode)
                }
                R.id.qrcodeCardContainer -> {
                    onQRCodeClickListener?.invoke(v.findViewById<AppCompatImageView>(R.id.qrcodeCardQRImage), qrcode)
                }
            }
        }
    }
}
