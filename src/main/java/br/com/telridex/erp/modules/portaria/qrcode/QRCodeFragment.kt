/*
 * Shows a list of QR codes that refreshes on swipe, and lets each one be opened in an image viewer
 * or shared through a chooser. The fragment asks its view model to load the list when the view is
 * created. It then observes three LiveData streams: the list, errors and loading state. These
 * drive the adapter, the error banner and the refresh spinner. The adapter sends row clicks and
 * share taps back to the two listener methods at the end of the file.
 */
package br.com.telridex.erp.modules.portaria.qrcode

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.telridex.R
import br.com.telridex.domain.portaria.acesso.QRCode
import br.com.telridex.erp.ClipboardActivity
import br.com.telridex.erp.ImageViewerActivity
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.extensions.createShareImageIntent
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.util.SCUrlUtil

class QRCodeFragment : BaseModuleFragment() {

    /**
     * Scoped to this fragment, so it survives configuration changes and is shared by every
     * observer and listener here.
     */
    private val qrCodeViewModel: QRCodeViewModel by lazy {
        ViewModelProvider(this).get(QRCodeViewModel::class.java)
    }

    private val qrCodeAdapter: QRCodeAdapter by lazy {
        QRCodeAdapter().apply {
            // Method references let the adapter call back into this fragment without knowing its
            // type.
            onShareQRCodeListener  = this@QRCodeFragment::onShareQRCodeListener
            onQRCodeClickListener = this@QRCodeFragment::onQRCodeClickListener
        }
    }

    override fun onNewUrl(newUrl: String) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.qrcode_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading starts before the observers are attached. LiveData still delivers the latest
        // value to a new active observer, so a result that arrives early is not lost.
        qrCodeViewModel.loadQRCodeList()

        setupSwipeRefresh()
        setupRecyclerView()
        setupViewModelObservers()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        title = getString(R.string.qrcode_title)
    }

    private fun setupViewModelObservers() {
        qrCodeViewModel.qrcodeList.observe(viewLifecycleOwner, this::qrCodeListObserver)
        qrCodeViewModel.errorOccurred.observe(viewLifecycleOwner, this::errorOccurredObserver)
        qrCodeViewModel.isLoadingState.observe(viewLifecycleOwner, this::isLoadingStateObserver)
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.qrcodeSwipeRefresh).setOnRefreshListener {
            qrCodeViewModel.refreshQRCodeList()
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.qrcodeRecyclerView).apply {
            adapter = qrCodeAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun qrCodeListObserver(qrcodes: List<QRCode>?) {
        qrcodes?.let {
            qrCodeAdapter.postQRCodeList(it)
        }
    }

    private fun isLoadingStateObserver(isLoading: Boolean?) {
        // A null loading value counts as not loading, so the spinner stops.
        requireView().findViewById<SwipeRefreshLayout>(R.id.qrcodeSwipeRefresh).isRefreshing = isLoading ?: false
    }

    private fun errorOccurredObserver(errorObject: ErrorObject?) =
            if (errorObject != null) {
                // The second argument is true only when a non-empty list is already held. A null
                // or empty list gives false.
                showErrorMessage(errorObject, !qrCodeViewModel.qrcodeList.value.isNullOrEmpty())
            } else dismissErrorMessage()

    internal fun onQRCodeClickListener(view: View, qrcode: QRCode) {
        // Codes without a link are ignored, so the viewer never opens without a URI.
        qrcode.qrcodeLink ?: run { return }
        qrcode.let {
            // The non-null assertions throw if the fragment is detached when the click arrives.
            ImageViewerActivity.openImageViewer(activity!!, view) {
                allowShare = true
                thumbnail = it.qrcodeImageBitmap()
                description = it.getCreditosText(context!!)
                uri = it.qrcodeLink?.let { link -> Uri.parse(SCUrlUtil.format(link, false)) }
            }
        }
    }

    internal fun onShareQRCodeListener(qrcode: QRCode) {
        // Nothing is shared unless both the formatted URL and the bitmap exist.
        val url = qrcode.qrcodeLink?.let { SCUrlUtil.format(it, false) }
        val bitmap = qrcode.qrcodeImageBitmap()
        if (url != null && bitmap != null) {
            val copyLinkIntent = ClipboardActivity.copyLinkIntent(url)
            val openUriIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // listOfNotNull drops the image-share intent when the context or that intent is null.
            // The view-link intent then leads the list.
            val intents = listOfNotNull(
                    context?.createShareImageIntent(bitmap, "qrcode"),
                    openUriIntent, copyLinkIntent
            ).toMutableList()
            val intentsKey = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent.EXTRA_ALTERNATE_INTENTS
            } else Intent.EXTRA_INITIAL_INTENTS
            // The first intent becomes the chooser's main target and the rest go in as extras. For
            // example, with all three present, image sharing is the target, and opening and
            // copying the link are the extras.
            val shareIntent = Intent
                    .createChooser(intents.removeAt(0), getString(R.string.share_title))
                    .putExtra(intentsKey, intents.toTypedArray())
            startActivity(shareIntent)
        }
    }
}
