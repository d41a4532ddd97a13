/*
 * Drawer header that cannot be selected, showing the current user's name, email and photo, with
 * logout and edit-profile buttons. One callback stored through setButtonsOnClickListener is
 * attached to both buttons on bind, and it receives the clicked View.
 */
package br.com.telridex.view.drawer.item

import android.view.View
import br.com.telridex.R
import br.com.telridex.domain.User
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.header_drawer_menu.view.*

class HeaderUserProfileItem(var currentUser: User? = null) : AbstractItem<HeaderUserProfileItem, HeaderUserProfileItem.ViewHolder>() {

    internal var mButtonsListener: ((View) -> Unit)? = null

    override fun getLayoutRes(): Int = R.layout.header_drawer_menu

    override fun getType(): Int = R.id.header_user

    override fun isSelectable(): Boolean = false

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    // Returns this for chaining. Set it before the item binds, because bindView only reads it
    // then.
    fun setButtonsOnClickListener(listener: (View) -> Unit): HeaderUserProfileItem {
        mButtonsListener = listener
        return this
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<HeaderUserProfileItem>(view) {

        override fun bindView(item: HeaderUserProfileItem?, payloads: List<Any>?) {

            item?.run {

                itemView.run {

                    current_user_nome.text = currentUser?.name
                    current_user_email.text = currentUser?.email

                    // Without a photo Picasso is not called, so the view keeps its current image.
                    // On a load error the view shows the default icon.
                    if(currentUser?.photo != null) {
                        Picasso.with(context)
                                .load(currentUser?.photo)
                                .error(R.mipmap.sc_icon_homem_1_white)
                                .into(current_user_foto)
                    }

                    // A null callback passes null, which clears any listener left from an earlier
                    // bind of this recycled view.
                    header_logout_button.setOnClickListener(item.mButtonsListener?.let { f -> View.OnClickListener { f(it) } })
                    header_edit_profile_button.setOnClickListener(item.mButtonsListener?.let { f -> View.OnClickListener {  f(it) } })
                }
            }
        }

        override fun unbindView(item: HeaderUserProfileItem?) {
        }

    }
}
