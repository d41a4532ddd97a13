/*
 * Base class for fragments that show one module. It holds the module URL read from the arguments
 * and a title that is pushed to the hosting MainUserActivity and restored after recreation. Errors
 * are shown either inline or as a snackbar. Subclasses must implement onNewUrl and may override
 * the back-navigation hooks: navToBack forwards to onNavToBack, and canNavToBack defaults to
 * false. The URL is set in onAttach, so url is empty before attachment.
 */
package br.com.telridex.erp.modules.manager

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.com.telridex.R
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.view.ErrorMessageView
import com.google.android.material.snackbar.Snackbar

abstract class BaseModuleFragment : Fragment() {

    private var errorMessage: ErrorMessageView? = null
    private var errorMessageSnackbar: Snackbar? = null

    /**
     * Saved under SUBTITLE_STATE and restored in onViewStateRestored.
     */
    var title: String? = null
        set(value) {
            field = value
            // Informa a somente o ultimo fragmento sobre o titulo novo.
            if (this === fragmentManager?.fragments?.lastOrNull())
                getMainUserActivity()?.setModuleTitle(value)
        }
    private val SUBTITLE_STATE = "subtitle_state"

    private var _url: String = ""
    val url: String
        get() = _url

    private fun getMainUserActivity(): MainUserActivity? {
        return activity as? MainUserActivity
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SUBTITLE_STATE, title)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A title set before the restore wins; the saved title is used only while title is still
        // null, and assigning it runs the setter so the activity is updated too.
        title = title ?: savedInstanceState?.getString(SUBTITLE_STATE, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The arguments must hold a String under URL_ARGS, as ModuleFragmentManager puts it;
        // otherwise the cast throws.
        _url = arguments?.get(ModuleFragmentManager.URL_ARGS) as String
    }

    /**
     * Pass isCallOnNewUrl=false to store the URL without the subclass reacting to it.
     */
    fun setNewUrl(newUrl: String, isCallOnNewUrl: Boolean = true) {
        _url = newUrl
        if (isCallOnNewUrl) onNewUrl(newUrl)
    }

    protected abstract fun onNewUrl(newUrl: String)

    open fun canNavToBack() = false

    fun navToBack() {
        onNavToBack()
    }

    protected open fun onNavToBack() {
        // no - op
    }

    /**
     * Any message already shown is removed first, so at most one error view or snackbar is held.
     * Nothing is shown when the root view is not a ViewGroup or there is no context.
     */
    protected open fun showErrorMessage(error: ErrorObject, isShouldShowErrorInSnackbar: Boolean = false) {
        dismissErrorMessage()
        if (view is ViewGroup && context != null) {
            if (isShouldShowErrorInSnackbar) {
                // The retry label is set only when the error carries a tryAgainBlock.
                errorMessageSnackbar = activity?.showErrorSnackbar(view!!,
                    error.message,
                    actionText = error.tryAgainBlock?.let { context!!.getString(R.string.try_again_text) },
                    action = error.tryAgainBlock
                )
            } else {
                // The reference is kept so dismissErrorMessage can remove the view later.
                errorMessage = ErrorMessageView.builder(
                    context = context!!,
                    container = view as ViewGroup,
                    errorMessage = error.message,
                    tryAgain = error.tryAgainBlock
                ).apply {
                    show()
                }
            }
        }
    }

    /**
     * Clears both references, so repeated calls do nothing.
     */
    protected open fun dismissErrorMessage() {
        errorMessage?.dismiss()
        errorMessage = null

        errorMessageSnackbar?.dismiss()
        errorMessageSnackbar = null
    }
}
