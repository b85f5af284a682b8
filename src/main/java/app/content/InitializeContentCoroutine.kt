/*
 * Turns each hello response from the API sequencer into screen state and content requests for the
 * loader. A null response shows a splash. Otherwise, on the main thread, it wires the tabbed
 * content, navigation, bottom navigation and menu view models. It then stores the URLs and either
 * loads authentication content or builds tab requests. RenviTroConfig must be initialized before a
 * home URL, a tab or a sentinel state is handled, or collection throws.
 */
package app.content

import android.text.TextUtils
import app.api.sequencer.SentinelState
import app.api.sequencer.Tabbed
import app.audit.AppSettings
import app.navigation.NavigationViewModel
import app.content.viewmodel.SplashViewModel
import app.renvitro.RenviTroImpl
import tordelor.site.TordelorSite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class InitializeContentCoroutine(
	private val viewModel: ContentLoader,
	private val callback: NavigationViewModel
) {
	suspend operator fun invoke() {
		// Collection continues for every emission, so each new response repeats the whole setup.
		viewModel.apiSequencer.hello.collect { response ->
			if (response == null) {
				withContext(Dispatchers.Main) {
					viewModel.screenViewModel.contentLiveData.value = SplashViewModel()
				}
				return@collect
			}
			withContext(Dispatchers.Main) {
				with(viewModel) {
					screenViewModel.run {
						contentLiveData.value = tabbedContentViewModel
						navigationLiveData.value = callback
						bottomNavLiveData.value = bottomNavigationViewModel
						navigationMenuLiveData.value = navigationMenuViewModel
					}
				}
			}
			val appUrl = response.appUrl
			// A null or empty app URL leaves both the current setting and the saved preference
			// unchanged.
			if (!appUrl.isNullOrEmpty()) {
				AppSettings.appUrl = appUrl
				AppSettings.saveGlobalPreference(
					"LastAppUrl", AppSettings.appUrl
				)
			}
			TordelorSite.setBaseUrl(response.baseUrl)

			if (!TextUtils.isEmpty(response.homeUrl)) {
				if (!RenviTroConfig.isInitialized()) {
					throw Exception("RenviTroCreator.init() must be called before calling create()")
				}
				val renviTro = RenviTroImpl(
					response.homeUrl!!,
					RenviTroConfig.getAppUrl,
					RenviTroConfig.getBaseUrl,
					RenviTroConfig.getApplicationId
				)
				// The home URL is stored in its converted external form rather than as the raw
				// response value.
				TordelorSite.setHomeUrl(renviTro.externalUrl)
			} else {
				TordelorSite.setHomeUrl(null)
			}

			val authentication = response.authentication
			if (authentication != null) {
				if (authentication.isRequired && !authentication.isAuthenticated) {
					// Authentication comes first: load the authentication content instead of the tabs
					viewModel.scope.launch {
						val requests = viewModel.buildContentRequests(authentication.authUrl)
						viewModel.loadContentRequests(requests)
					}
					return@collect
				}
			}

			val requests = when (val tabConfiguration = response.tabConfiguration) {
				is Tabbed -> {
					tabConfiguration.tabInfos.mapNotNull { tab ->
						if (!RenviTroConfig.isInitialized()) {
							throw Exception("RenviTroCreator.init() must be called before calling create()")
						}
						val renviTro = tab.rootUrl?.let {
							RenviTroImpl(
								it,
								RenviTroConfig.getAppUrl, RenviTroConfig.getBaseUrl, RenviTroConfig.getApplicationId
							)
						}
						// Tabs missing an id, title, icon name or root URL are dropped by
						// mapNotNull; for example, three tabs where one lacks an icon yield two
						// requests.
						if (tab.id == null || tab.title == null || renviTro == null
							|| tab.iconName == null
						) {
							null
						} else
							ContentTabConfiguration(
								id = tab.id,
								title = tab.title,
								renviTro, tab.iconName
							)
					}
				}

				is SentinelState -> {
					if (!RenviTroConfig.isInitialized()) {
						throw Exception("RenviTroCreator.init() must be called before calling create()")
					}
					val renviTro = response.homeUrl?.let {
						RenviTroImpl(
							it,
							RenviTroConfig.getAppUrl,
							RenviTroConfig.getBaseUrl,
							RenviTroConfig.getApplicationId
						)
					}
					// Without a home URL, the sentinel case loads an empty request list.
					if (renviTro != null) {
						listOf(
							ContentTabConfiguration(
								"",
								"",
								renviTro, ""
							)
						)
					} else {
						emptyList()
					}
				}
			}
			viewModel.loadContentRequests(requests)
		}
	}
}
