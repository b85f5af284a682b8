/*
 * Binds a WebViewViewModel to a SwipeRefreshLayout that wraps a WebView. Eight view model LiveData
 * fields are registered in observer slots 0 to 7: messageLiveData, actions, siteState, errorState,
 * theme, loadingStatus, chromeClient and pageUpdateLiveData. onFieldChange turns a change in slot
 * i into bit 1 << i of dirtyFlags. executeBindings takes the bits, reads only the values that some
 * set bit needs, and applies each one to the refresh layout or the WebView. Pull-to-refresh and
 * scroll events come back through RefreshHandler and ScrollHandler to onRefresh and
 * onScrollChanged, which write to the view model.
 */
package app.binding;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.audit.AppSettings;
import app.auth.PageRefreshData;
import app.auth.PageRefreshOptions;
import app.content.viewmodel.WebViewViewModel;
import app.binding.callback.RefreshHandler;
import app.binding.callback.ScrollHandler;
import app.javascript.JavascriptPostIntercept;
import app.log.Log2;
import kotlin.Unit;
import app.ui.bindings.CommonBindings;
import app.ui.bindings.DownloadRequestListener;
import app.ui.bindings.ScrollChangeListener;
import app.ui.bindings.ScrollChangedListener;
import app.utils.OnceValue;
import app.web.ContentWebViewClient;
import kotlin.jvm.functions.Function1;
import app.web.WebContentData;
import app.webbridge.JavaScriptCallbackPayload;
import page.PageOptions;
import theme.SiteTheme;

import edu.sfsu.m.R;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class WebPageBinding extends ModelBinding implements RefreshHandler.RefreshCallback, ScrollHandler.ScrollCallback {
   /**
    * Pending change bits, guarded by this object's lock. The value is -1 until the constructor
    * sets 512, so the first pass runs the setup block and every view-model block.
    */
   public long dirtyFlags;
   public final SwipeRefreshLayout refreshLayout;
   public final WebView webView;
   /**
    * Both handlers get this binding as their callback. They are built before requestRebind because
    * the first pass attaches them to the views.
    */
   public final RefreshHandler refreshHandler;
   public final ScrollHandler scrollHandler;

   public WebPageBinding(View view) {
      this(view, ViewDataBinding.mapBindings(null, view, 2, null, null));
   }

   private WebPageBinding(View view, Object[] bindings) {
      // Eight observed fields, matching LiveData slots 0 to 7 in executeBindings and
      // onFieldChange.
      super(view, 8);
      this.dirtyFlags = -1L;
      this.refreshLayout = (SwipeRefreshLayout)bindings[0];
      this.refreshLayout.setTag(null);
      this.webView = (WebView)bindings[1];
      this.webView.setTag(null);
      view.setTag(R.id.dataBinding, this);
      this.refreshHandler = new RefreshHandler(this);
      this.scrollHandler = new ScrollHandler(this);
      synchronized(this) {
         this.dirtyFlags = 512L;
      }

      this.requestRebind();
   }

   @Override
   public final void executeBindings() {
      long flags;
      synchronized(this) {
         flags = this.dirtyFlags;
         this.dirtyFlags = 0L;
      }

      // Bits 0x1-0x80 mark the observed LiveData fields, 0x100 a new view model, 0x200 the first binding.
      WebViewViewModel viewModel = (WebViewViewModel)this.viewModel;
      boolean pullToRefresh = false;
      OnceValue scrollReset;
      WebContentData content;
      Function1<String, Unit> urlNavigator;
      JavaScriptCallbackPayload callbackPayload;
      ContentWebViewClient webViewClient;
      int backgroundColor;
      boolean refreshing;
      WebChromeClient chromeClient;
      OnceValue pageUpdate;
      JavascriptPostIntercept postIntercept;
      // 1023 covers every bit from 1 to 512. When none is set, every value stays null, false or 0
      // and no block below runs.
      if ((1023L & flags) != 0L) {
         // Each mask is the field's own bit plus 768 (256 | 512), so a new view model or a full
         // rebind re-reads every LiveData. Example: 769 is 1 | 256 | 512 for slot 0.
         if ((flags & 769L) != 0L) {
            LiveData messageData;
            if (viewModel != null) {
               messageData = viewModel.messageLiveData;
            } else {
               messageData = null;
            }

            // Registering on each pass moves the observer to the current view model's LiveData.
            // Passing null drops the earlier one, so a replaced view model stops triggering
            // passes.
            this.updateLiveDataRegistration(0, messageData);
            if (messageData != null) {
               scrollReset = (OnceValue)messageData.getValue();
            } else {
               scrollReset = null;
            }
         } else {
            scrollReset = null;
         }

         // site and urlNavigator are plain fields, so they are read only on bit 256 or 512. Pull
         // to refresh is turned on only when the page options exist and have pullToRefresh set.
         if ((flags & 768L) != 0L && viewModel != null) {
            content = viewModel.site;
            urlNavigator = viewModel.urlNavigator;
            PageOptions page = content.pageOptions;
            if (page != null && page.pullToRefresh) {
               pullToRefresh = true;
            }
         } else {
            content = null;
            urlNavigator = null;
         }

         if ((flags & 770L) != 0L) {
            LiveData actions;
            if (viewModel != null) {
               actions = viewModel.actions;
            } else {
               actions = null;
            }

            this.updateLiveDataRegistration(1, actions);
            if (actions != null) {
               callbackPayload = (JavaScriptCallbackPayload)actions.getValue();
            } else {
               callbackPayload = null;
            }
         } else {
            callbackPayload = null;
         }

         if ((flags & 772L) != 0L) {
            LiveData siteState;
            if (viewModel != null) {
               siteState = viewModel.siteState;
            } else {
               siteState = null;
            }

            this.updateLiveDataRegistration(2, siteState);
            if (siteState != null) {
               webViewClient = (ContentWebViewClient)siteState.getValue();
            } else {
               webViewClient = null;
            }
         } else {
            webViewClient = null;
         }

         if ((flags & 776L) != 0L) {
            LiveData errorState;
            if (viewModel != null) {
               errorState = viewModel.errorState;
            } else {
               errorState = null;
            }

            this.updateLiveDataRegistration(3, errorState);
            if (errorState != null) {
               postIntercept = (JavascriptPostIntercept)errorState.getValue();
            } else {
               postIntercept = null;
            }
         } else {
            postIntercept = null;
         }

         if ((flags & 784L) != 0L) {
            LiveData themeData;
            if (viewModel != null) {
               themeData = viewModel.theme;
            } else {
               themeData = null;
            }

            this.updateLiveDataRegistration(4, themeData);
            SiteTheme siteTheme;
            if (themeData != null) {
               siteTheme = (SiteTheme)themeData.getValue();
            } else {
               siteTheme = null;
            }

            if (siteTheme != null) {
               backgroundColor = siteTheme.contentBackgroundColor;
            } else {
               // With no theme, color 0 is used, which Android treats as fully transparent.
               backgroundColor = 0;
            }
         } else {
            backgroundColor = 0;
         }

         if ((flags & 800L) != 0L) {
            LiveData loadingStatus;
            if (viewModel != null) {
               loadingStatus = viewModel.loadingStatus;
            } else {
               loadingStatus = null;
            }

            this.updateLiveDataRegistration(5, loadingStatus);
            // A missing LiveData or a null value unboxes to false, so the refresh spinner is
            // turned off.
            refreshing = ViewDataBinding.safeUnbox(loadingStatus != null ? (Boolean)loadingStatus.getValue() : null);
         } else {
            refreshing = false;
         }

         if ((flags & 832L) != 0L) {
            LiveData chromeClientData;
            if (viewModel != null) {
               chromeClientData = viewModel.chromeClient;
            } else {
               chromeClientData = null;
            }

            this.updateLiveDataRegistration(6, chromeClientData);
            if (chromeClientData != null) {
               chromeClient = (WebChromeClient)chromeClientData.getValue();
            } else {
               chromeClient = null;
            }
         } else {
            chromeClient = null;
         }

         if ((flags & 896L) != 0L) {
            LiveData pageUpdateData;
            if (viewModel != null) {
               pageUpdateData = viewModel.pageUpdateLiveData;
            } else {
               pageUpdateData = null;
            }

            this.updateLiveDataRegistration(7, pageUpdateData);
            if (pageUpdateData != null) {
               pageUpdate = (OnceValue)pageUpdateData.getValue();
            } else {
               pageUpdate = null;
            }
         } else {
            pageUpdate = null;
         }
      } else {
         chromeClient = null;
         pageUpdate = null;
         scrollReset = null;
         webViewClient = null;
         postIntercept = null;
         pullToRefresh = false;
         callbackPayload = null;
         refreshing = false;
         backgroundColor = 0;
         content = null;
         urlNavigator = null;
      }

      // This runs on the constructor's pass and after invalidateAll. It wires the refresh and
      // scroll handlers and sets the WebView settings; a pass triggered only by a new view model
      // leaves them as they are.
      if ((flags & 512L) != 0L) {
         this.refreshLayout.setOnRefreshListener(this.refreshHandler);
         View scrollView = this.webView;
         ScrollHandler handler = this.scrollHandler;
         Intrinsics.checkNotNullParameter(scrollView, "view");
         if (handler != null) {
            scrollView.setOnScrollChangeListener(new ScrollChangeListener(handler));
         } else {
            scrollView.setOnScrollChangeListener(null);
         }

         WebView settingsView = this.webView;
         Intrinsics.checkNotNullParameter(settingsView, "view");
         WebSettings settings = settingsView.getSettings();
         settings.setBlockNetworkImage(false);
         settings.setBlockNetworkLoads(false);
         settings.setGeolocationEnabled(true);
         settings.setJavaScriptCanOpenWindowsAutomatically(false);
         settings.setLoadsImagesAutomatically(true);
         settings.setMediaPlaybackRequiresUserGesture(true);
         settings.setNeedInitialFocus(true);
         settings.setSupportMultipleWindows(false);
         settings.setSupportZoom(true);
         settings.setLoadWithOverviewMode(true);
         settings.setUseWideViewPort(true);
         settings.setAllowContentAccess(false);
         settings.setAllowFileAccess(false);
         settings.setDatabaseEnabled(true);
         settings.setDomStorageEnabled(true);
         settings.setJavaScriptEnabled(true);
         settings.setJavaScriptCanOpenWindowsAutomatically(true);
         settings.setMixedContentMode(2);
         // The user agent is read from AppSettings on this pass, so a later change there applies
         // only after invalidateAll.
         settings.setUserAgentString(AppSettings.getUserAgent());
         settings.setBuiltInZoomControls(true);
         settings.setDisplayZoomControls(false);
      }

      // Example: a loadingStatus change alone sets bit 32. Then 32 & 800 updates the spinner,
      // while 32 & 768 is 0, so the page is not reloaded.
      if ((flags & 800L) != 0L) {
         this.refreshLayout.setRefreshing(refreshing);
      }

      // The steps here depend only on plain view model fields. A LiveData change alone therefore
      // never reloads the page, resets the scroll offset or replaces the download listener.
      if ((flags & 768L) != 0L) {
         CommonBindings.setEnabled(this.refreshLayout, pullToRefresh);
         View scrollView = this.webView;
         Intrinsics.checkNotNullParameter(scrollView, "view");
         Intrinsics.checkNotNullParameter(viewModel, "viewModel");
         scrollView.setScrollY(viewModel.pendingLoads);
         scrollView.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(viewModel, scrollView));
         WebView contentView = this.webView;
         Intrinsics.checkNotNullParameter(contentView, "view");
         if (content != null) {
            String baseUrl = content.requestUrl;
            String data = content.data;
            // requestUrl serves as both the base URL and the history URL. Null data loads as an
            // empty string, and a null site skips the load.
            contentView.loadDataWithBaseURL(baseUrl, data == null ? "" : data, content.mimeType, content.encoding, baseUrl);
         }

         WebView downloadView = this.webView;
         Intrinsics.checkNotNullParameter(downloadView, "view");
         Intrinsics.checkNotNullParameter(urlNavigator, "requestDownload");
         downloadView.setDownloadListener(new DownloadRequestListener(urlNavigator));
      }

      if ((flags & 769L) != 0L) {
         View scrollView = this.webView;
         Intrinsics.checkNotNullParameter(scrollView, "view");
         // The scroll goes to the top only when a value is present and take() returns non-null.
         // Otherwise the position is kept.
         if (scrollReset != null && (Unit)scrollReset.take() != null) {
            scrollView.setScrollY(0);
         }
      }

      if ((flags & 784L) != 0L) {
         this.webView.setBackgroundColor(backgroundColor);
      }

      if ((flags & 772L) != 0L) {
         WebView clientView = this.webView;
         Intrinsics.checkNotNullParameter(clientView, "view");
         Intrinsics.checkNotNullParameter(webViewClient, "webViewClient");
         // A siteState change replaces the WebView's client with the current value.
         clientView.setWebViewClient(webViewClient);
      }

      if ((flags & 832L) != 0L) {
         WebView chromeView = this.webView;
         Intrinsics.checkNotNullParameter(chromeView, "view");
         // A null chrome client is skipped, so whichever client was set before stays in place.
         if (chromeClient != null) {
            chromeView.setWebChromeClient(chromeClient);
         }
      }

      if ((flags & 770L) != 0L) {
         WebView callbackView = this.webView;
         Intrinsics.checkNotNullParameter(callbackView, "webView");
         if (callbackPayload != null) {
            JSONObject params = callbackPayload.params;
            String paramsJson;
            if (params != null) {
               paramsJson = params.toString();
            } else {
               paramsJson = null;
            }

            // The literal "null" stands in for a missing error or missing params, so the page
            // receives a JavaScript null in that argument.
            String errorJson = "null";
            String paramsArgument = paramsJson == null ? "null" : paramsJson;
            if (callbackPayload.error != null) {
               JSONObject errorObject = new JSONObject();

               // errorJson is assigned only after every put succeeds. If any put throws, it stays
               // "null" and the failure is logged.
               try {
                  errorObject.put("code", callbackPayload.error.code);
                  String title = callbackPayload.error.message;
                  if (title != null) {
                     errorObject.put("title", title);
                  }

                  String message = callbackPayload.error.detail;
                  // A missing detail is sent as an empty message, while a missing title leaves the
                  // key out.
                  errorObject.put("message", message == null ? "" : message);
                  errorJson = errorObject.toString();
               } catch (Exception exception) {
                  Log2.log("Unable to build error json object: " + exception);
               }

               Intrinsics.checkNotNullExpressionValue(errorJson, "{\n            val errorO\u2026e\n            }\n        }");
            }

            // Example: callback id 5, no error and params {"a":1} produce nativeAPICallback(5,
            // null, {"a":1}) on the page's object. The result callback is null, so the script's
            // return value is not read.
            callbackView.evaluateJavascript(new StringBuilder("tordelor.nativeAPICallback(").append(callbackPayload.statusCallbackId).append(", ")
                  .append(errorJson).append(", ").append(paramsArgument).append(')').toString(), null);
         }
      }

      if ((flags & 776L) != 0L) {
         WebView interceptView = this.webView;
         Intrinsics.checkNotNullParameter(interceptView, "view");
         Intrinsics.checkNotNullParameter(postIntercept, "javascriptPostIntercept");
         // The interceptor is exposed to page scripts under JavascriptPostIntercept.NAME each time
         // errorState changes or the view model is bound.
         interceptView.addJavascriptInterface(postIntercept, JavascriptPostIntercept.NAME);
      }

      if ((flags & 896L) != 0L) {
         WebView refreshView = this.webView;
         Intrinsics.checkNotNullParameter(refreshView, "webView");
         if (pageUpdate != null) {
            // take() yields the refresh options. The page is reloaded only when the options and
            // their data exist, with baseUrl used as both the base URL and the history URL.
            PageRefreshOptions options = (PageRefreshOptions)pageUpdate.take();
            if (options != null) {
               PageRefreshData refreshData = options.pageRefreshData;
               if (refreshData != null) {
                  String baseUrl = refreshData.baseUrl;
                  refreshView.loadDataWithBaseURL(baseUrl, refreshData.data, refreshData.contentType, refreshData.encoding, baseUrl);
               }
            }
         }
      }

   }

   /**
    * A pull to refresh asks the view model for the page again.
    */
   @Override
   public final void onRefresh() {
      WebViewViewModel viewModel = (WebViewViewModel)this.viewModel;
      // A pull with no view model set does nothing here.
      if (viewModel != null) {
         viewModel.requestSite();
      }
   }

   /**
    * The view model's enabled flag follows whether the page is scrolled to its top.
    */
   @Override
   public final void onScrollChanged(int scrollY) {
      // ScrollHandler was built with this binding as callback in the constructor. Example: a page
      // scrolled to 120 sets enabled to false, and scrolling back to 0 sets it to true.
      WebViewViewModel viewModel = (WebViewViewModel)this.viewModel;
      if (viewModel != null) {
         viewModel.enabled.setValue(scrollY == 0);
      }
   }

   @Override
   public final boolean hasPendingBindings() {
      synchronized(this) {
         if (this.dirtyFlags != 0L) {
            return true;
         }
         return false;
      }
   }

   @Override
   public final boolean onFieldChange(int fieldIndex, Object observable, int changeId) {
      // Slot i sets bit 1 << i; for example, slot 4 (theme) sets 16. Only change id 0 counts, and
      // unknown slots return false.
      boolean handled = true;
      switch(fieldIndex) {
      case 0: {
         LiveData data = (LiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 1L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 1: {
         MutableLiveData data = (MutableLiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 2L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 2: {
         MutableLiveData data = (MutableLiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 4L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 3: {
         MutableLiveData data = (MutableLiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 8L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 4: {
         LiveData data = (LiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 16L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 5: {
         LiveData data = (LiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 32L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 6: {
         MutableLiveData data = (MutableLiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 64L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      case 7: {
         LiveData data = (LiveData)observable;
         if (changeId == 0) {
            synchronized(this) {
               this.dirtyFlags |= 128L;
            }
         } else {
            handled = false;
         }

         return handled;
      }
      default:
         return false;
      }
   }

   @Override
   public final boolean setVariable(int variableId, Object value) {
      // variableId is ignored. Bit 256 makes the next pass re-read every LiveData and reapply the
      // plain view model fields, but not the 512-only setup.
      this.viewModel = (WebViewViewModel)value;
      synchronized(this) {
         this.dirtyFlags |= 256L;
      }

      this.notifyPropertyChanged(7);
      this.requestRebind();
      return true;
   }

   /**
    * Marks everything dirty, as the constructor does, and schedules a new bindings pass.
    */
   @Override
   public final void invalidateAll() {
      synchronized (this) {
         this.dirtyFlags = 512L;
      }
      requestRebind();
   }
}
