/*
 * Callback pair reporting a click or long press, with the view and position.
 */
package br.com.telridex.view.interfaces

import android.view.View

interface RecyclerViewOnClickListenerHack {

    fun onClickListener(view: View?, position: Int)

    fun onLongPressClickListener(view: View?, position: Int)
}
