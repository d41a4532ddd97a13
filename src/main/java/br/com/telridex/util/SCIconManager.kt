package br.com.telridex.util

import android.graphics.drawable.Drawable
import br.com.telridex.App
import br.com.telridex.R

object SCIconManager {

    enum class IconColor {
        BLACK, BLUE, WHITE;

        /**
         * Suffix appended to icon names, e.g. WHITE gives "_white".
         */
        val _nameLower = "_" + name.toLowerCase()
    }

    /**
     * Retorna o ícone para a [key] e com a cor definida
     */
    fun getIcon(key: String, color: IconColor): Drawable {
        val context = App.instance.applicationContext
        // Key "a-b" with BLUE looks up the R.mipmap field "a_b_blue".
        val value = getField(key.replace("-", "_") + color._nameLower)
        return context.resources.getDrawable(value)
    }

    /**
     * Retornar um field pelo name dele
     */
    private fun getField(fieldName: String): Int {
        // iterate field list
        R.mipmap::class.java.fields.forEach {
            // field found?
            if (it.name == fieldName) {
                // yes! => get its int value
                return it.get(R.mipmap::class.java) as Int
            }
        }
        // Names with no matching field fall back to this icon instead of failing.
        return R.mipmap.sc_icon_circulo_2_white
    }
}
