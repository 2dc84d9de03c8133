/*
 * Hosts a platform web view inside a Material scaffold and draws the caller's loading content over
 * it, centred, while a page loads. A Compose state flag ties the two together: the view's client
 * sets it from the page callbacks, and because composition reads it, the overlay is redrawn when
 * it changes.
 */
package webview

import android.graphics.Bitmap
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** The page a web view shows. */
data class WebViewConfiguration(val url: String)

/**
 * A web page under [topBar], with [loadingContent] over it while the page loads.
 */
@Composable
fun WebView(
    configuration: WebViewConfiguration,
    topBar: @Composable () -> Unit,
    loadingContent: @Composable () -> Unit,
) {
    /**
     * Starts true so the overlay shows before the first page callback arrives; remember keeps the
     * value across recompositions.
     */
    var isLoading by remember { mutableStateOf(true) }
    Scaffold(topBar = topBar) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
            // The factory runs only when the view is first created, so a later configuration with
            // another url does not load that url.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    android.webkit.WebView(context).apply {
                        webViewClient = object : WebViewClient() {
                            override fun onPageStarted(view: android.webkit.WebView, url: String?, favicon: Bitmap?) {
                                // Every navigation inside the view, such as a followed link, shows
                                // the overlay again until that page finishes.
                                isLoading = true
                            }

                            override fun onPageFinished(view: android.webkit.WebView, url: String?) {
                                isLoading = false
                            }
                        }
                        loadUrl(configuration.url)
                    }
                },
            )
            // Drawn after the web view in the same box, so it sits on top of the page.
            if (isLoading) loadingContent()
        }
    }
}
