package app.javascript

import android.webkit.JavascriptInterface

/**
 * The JavaScript interface named "interception" (see [NAME]). The script [interceptHeader],
 * injected into the site's own pages, reports each form submission here before the WebView sends
 * it, so that a POST can be turned into a content request with the same body. Calls arrive on
 * the WebView's JavaScript bridge thread.
 */
class JavascriptPostIntercept(private val listener: Listener) {

    interface Listener {
        fun onUrlResolved(resolvedUrl: String)
        fun onError(error: InterceptError)
        fun onRequest(requestInfo: RequestInfo)
    }

    /**
     * A staged form submission: body is a JSON object of the form's field names and values.
     */
    data class RequestInfo(
        val url: String?,
        val body: String?,
        val method: String?,
        val contentType: String?,
        val containsFile: Boolean,
    )

    data class InterceptError(val message: String)

    /** The absolute URL a GET form submission goes to, query included. */
    @JavascriptInterface
    fun resolveUrl(url: String) {
        listener.onUrlResolved(url)
    }

    @JavascriptInterface
    fun interceptRequest(url: String?, body: String?, method: String?, contentType: String?, containsFile: Boolean) {
        listener.onRequest(RequestInfo(url, body, method?.uppercase(), contentType, containsFile))
    }

    @JavascriptInterface
    fun reportError(message: String?) {
        listener.onError(InterceptError(message ?: ""))
    }

    companion object {
        const val NAME = "interception"

        /**
         * Reports every form submission (submit events and form.submit()) to the interface above.
         */
        const val interceptHeader = """
(function() {
  if (window.__interceptionInstalled || !window.interception) { return; }
  window.__interceptionInstalled = true;
  function report(form, submitter) {
    try {
      var method = ((submitter && submitter.getAttribute('formmethod')) || form.getAttribute('method') || 'GET').toUpperCase();
      var action = (submitter && submitter.getAttribute('formaction')) || form.getAttribute('action') || window.location.href;
      var url = new URL(action, document.baseURI).href;
      var enctype = (submitter && submitter.getAttribute('formenctype')) || form.getAttribute('enctype') || 'application/x-www-form-urlencoded';
      var fields = {};
      var containsFile = false;
      var data = new FormData(form);
      if (submitter && submitter.name) { data.append(submitter.name, submitter.value); }
      data.forEach(function(value, key) {
        if (typeof value === 'string') { fields[key] = value; } else { containsFile = true; }
      });
      if (method === 'GET') {
        var target = new URL(url);
        target.search = new URLSearchParams(data).toString();
        window.interception.resolveUrl(target.href);
      }
      window.interception.interceptRequest(url, JSON.stringify(fields), method, enctype.toLowerCase(), containsFile);
    } catch (e) {
      window.interception.reportError(String(e));
    }
  }
  document.addEventListener('submit', function(event) { report(event.target, event.submitter); }, true);
  var submit = HTMLFormElement.prototype.submit;
  HTMLFormElement.prototype.submit = function() { report(this, null); return submit.apply(this, arguments); };
})();
"""
    }
}
