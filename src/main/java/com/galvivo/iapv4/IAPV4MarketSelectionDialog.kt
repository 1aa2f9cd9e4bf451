package com.galvivo.iapv4

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The market selection page (IAPWardCatalog) in a WebView; a tap on a store's
 * c2s://marketSelectResult link closes the dialog and hands the link to onSelect.
 */
internal class IAPV4MarketSelectionDialog(activity: Activity, private val onSelect: (Uri) -> Unit) : Dialog(activity) {

    init {
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme != "c2s" || uri.host != "marketSelectResult") {
                    return false
                }
                dismiss()
                onSelect(uri)
                return true
            }
        }
        webView.loadDataWithBaseURL(null, IAPWardCatalog.getShowPaymentLocalHTMLSource(activity), "text/html", "utf-8", null)
        setContentView(webView)
    }
}
