package app.auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.renvitro.RenviTroCreator;

import tordelor.site.TordelorSite;

import timber.log.Timber;
import logging.Logger;

import com.fasterxml.jackson.databind.JsonNode;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.renvitro.RenviTroImpl;

/**
 * Loads menus from the server.
 */
public abstract class MenuLoader implements Callback, JsonResponseParser.ResponseListener {

	/**
	 * Shared by every loader and keyed by the external URL, so a second fetch of the same URL is
	 * skipped while the first is in flight; both callbacks remove the entry.
	 */
	public static volatile ArrayList<String> pendingRequests = new ArrayList<>();
	public volatile JsonResponseParser parser;
	public RenviTroImpl menuRequest;

	/**
	 * Constructor sets up the menu request url
	 */
	public MenuLoader() {
		String menusUrl = TordelorSite.baseUrl + "/" + "tordelor" + "/" + "menus" + ".json";

		// Fails fast when either RenviTroCreator.getAppUrl or getBaseUrl is null, rethrowing a checked
		// exception unchecked so the constructor needs no throws clause.
		if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
			throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
		}
		RenviTroImpl request = null;
		if (menusUrl != null) {
			request = new RenviTroImpl(menusUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl, RenviTroCreator.getApplicationId);
		}
		menuRequest = request;
	}

	@Override
	public final void onResponse(Call httpCall, Response httpResponse) throws IOException {
		Logger.debug("OKRequest response");

		// Removed before the early return below, so a skipped empty response still frees the URL
		// for a later fetch.
		pendingRequests.remove(getUrl());

		if (PageCacheInterceptor.skipEmptyResponse(httpResponse)) {
			return;
		}

		// make sure we have an instance of JsonResponseParser
		if (parser  == null) {
			parser  = new JsonResponseParser();
		}

		ResponseBody body = null;
		if(httpResponse.isSuccessful() && (body = httpResponse.body()) != null){

			String data = body.string();
			boolean success = parser.parseResponse(data, this);
			Logger.debug("Parse success? " + success);

			// store the hashes returned with the menus on the site
			if (success && TordelorSite.baseUrl != null && httpResponse.networkResponse() != null) {

				// Site hashes change only after a successful parse; a failed parse leaves the
				// stored values as they were.
				TordelorSite.setStateHash(parser.stateHash);
				TordelorSite.setDeployHash(parser.deployHash);
				TordelorSite.setNavigationMenuHash(parser.navigationMenuHash);
				TordelorSite.setUserMenuHash(parser.userMenuHash);
				TordelorSite.setSiteConfigHash(parser.siteConfigHash);
				TordelorSite.setUnreadMessageCount(parser.unreadMessageCount);
			}
		}else{
			Timber.e("error parsing request " + httpCall.request().url());
		}
		httpResponse.close();
	}

	/**
	 * Each element becomes its own "menu" parameter and must be a String or the cast throws.
	 * Because getUrl is built from this request, call this before fetchMenus so the pending key
	 * matches the sent URL.
	 */
	public final void addMenus(List menus) {
		for (Object m: menus) {
			menuRequest.putParameter("menu", (String)m);
		}
	}

	@Override
	public final void onFailure(Call httpCall, IOException e) {
		pendingRequests.remove(getUrl());
		Timber.e("error calling the server: " + httpCall.request().url());

	}

	/**
	 * At most one request per URL at a time; the URL is marked pending before enqueueing and
	 * cleared by onResponse or onFailure.
	 */
	public final void fetchMenus() {
		if(!pendingRequests.contains(getUrl())){
			pendingRequests.add(getUrl());
			String url = getUrl();
			OkHttpClient client = HttpRequestFactory.getClient();
			Request.Builder requestBuilder = HttpRequestFactory.newRequestBuilder(url);
			if (requestBuilder != null) {
				client.newCall(requestBuilder.build()).enqueue(this);
			} else {
				pendingRequests.remove(url);
			}
		} else {
			Logger.debug("Skipping request to: " + getUrl() + " because request is already in progress");

		}
	}

	/**
	 * This URL is both the request address and the deduplication key in pendingRequests.
	 */
	/**
	 * Takes the "response" object of a menus reply; returns whether it was used.
	 */
	public abstract boolean parseResponse(JsonNode jsonNode);

	public final String getUrl(){
		return menuRequest.getExternalUrl();
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
