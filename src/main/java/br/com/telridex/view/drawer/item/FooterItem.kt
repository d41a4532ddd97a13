/*
 * Drawer footer that cannot be selected; a click on it opens a support link in the browser. The
 * holder sets the click listener on bind. The listener first checks that the messaging app's
 * package is installed, then reads the "supportConfig" shared preferences to choose between a chat
 * link and a contacts page.
 */
package br.com.telridex.view.drawer.item

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import br.com.telridex.R
import br.com.telridex.util.Util
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class FooterItem(val context: Context) : AbstractItem<FooterItem, FooterItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.footer_drawer

    override fun getType(): Int = R.id.footerDrawerItem

    override fun isSelectable(): Boolean = false

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<FooterItem>(view) {

        override fun bindView(item: FooterItem?, payloads: List<Any>?) {
            item?.run {

                itemView.apply {

                    findViewById<LinearLayout>(R.id.footerDrawerItem).setOnClickListener {
                        try {
                            // This is only a presence check and its result is discarded. A missing
                            // package throws NameNotFoundException, which skips the browser and
                            // shows a toast.
                            context.packageManager.getPackageInfo(Util.WHATSAPP_PACKAGE, PackageManager.GET_ACTIVITIES)
                            val sharedPreference = itemView.context.getSharedPreferences("supportConfig", Context.MODE_PRIVATE)
                            val showWhatsapp = sharedPreference.getBoolean("showWhatsapp", false)
                            val textWhatsapp = sharedPreference.getString("whatsappText", "Ol%C3%A1%2C%20gostaria%20de%20tirar%20algumas%20d%C3%BAvidas%20referente%20ao%20sistema")
                            val phoneWhatsapp = sharedPreference.getString("whatsappPhone", "")
                            // The chat link needs showWhatsapp to be true and a phone stored under
                            // whatsappPhone; otherwise the contacts page opens. The stored or
                            // default text is appended unchanged, so it must already be
                            // URL-encoded.
                            val uri = if(showWhatsapp && phoneWhatsapp != "") {
                                "https://api.whatsapp.com/send?phone=" + phoneWhatsapp + "&text=" + textWhatsapp
                            } else {
                                "https://support-site.example/contatos"
                            }
                            Util.openBrowser(context, uri)
                        } catch (e: PackageManager.NameNotFoundException) {
                            Toast.makeText(itemView.context, "Whatsapp não está instalado no seu celular!", Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        /**
         * There is nothing to clear here, because the next bind replaces the click listener.
         */
        override fun unbindView(item: FooterItem?) {
            itemView.apply {

            }
        }
    }
}
