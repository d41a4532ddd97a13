/*
 * Drawer row that cannot be selected and shows the chosen client's name and logo. Its holder fills
 * the views on bind and resets them to the app icon on unbind, so recycled rows show no stale
 * client.
 */
package br.com.telridex.view.drawer.item

import android.view.View
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.extensions.drawable
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_drawer_menu_client.view.*

class ClientSelectedItem(var client: Client? = null) : AbstractItem<ClientSelectedItem, ClientSelectedItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_drawer_menu_client

    override fun getType(): Int = R.id.client_item_drawer_menu

    override fun isSelectable(): Boolean = false

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<ClientSelectedItem>(view) {

        override fun bindView(item: ClientSelectedItem?, payloads: List<Any>?) {
            // A null item binds nothing.
            item?.run {
                itemView.run {
                    client_item_name.text = client?.name
                    // The logo only loads when it is non-null, and Picasso falls back to the app
                    // icon on error. With a null logo the view keeps its current image, which is
                    // the app icon if unbindView ran.
                    client?.logo?.let {
                        Picasso.with(context)
                            .load(it)
                            .error(R.mipmap.app_icon_round)
                            .into(client_item_logo)
                    }
                }
            }
        }

        override fun unbindView(item: ClientSelectedItem?) {
            itemView.run {
                client_item_name.text = null
                client_item_logo.setImageDrawable(context.drawable(R.mipmap.app_icon_round))
            }
        }
    }
}
