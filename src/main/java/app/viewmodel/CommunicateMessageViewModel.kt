/*
 * Presents one CommunicateMessage as a menu row: its id, its title, its HTML body parsed to a
 * Spanned, and a relative age label. The age is LiveData built from TimeAgeFlow. On each ticker
 * tick, TimeAgeFlow recomputes how long ago the message was created and emits a short string from
 * resources.
 */
package app.viewmodel

import android.text.Html
import android.text.Spanned
import app.menu.BaseMenuViewModel
import app.messages.CommunicateMessage
import app.resources.ResourceProvider
import androidx.lifecycle.asLiveData
import app.utils.ticker
import edu.sfsu.m.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.time.Duration
import java.time.Instant

class CommunicateMessageViewModel(val communicateMessage: CommunicateMessage, val resourceProvider: ResourceProvider) :
	BaseMenuViewModel(R.layout.communicate_message_view_model) {

	@JvmField
	val messageId = communicateMessage.messageId

	@JvmField
	val title = communicateMessage.content.title

	@JvmField
	val body: Spanned = Html.fromHtml(communicateMessage.content.body, Html.FROM_HTML_MODE_COMPACT)

	/**
	 * let ignores its receiver, so the ticker's first argument is Duration.ZERO and its second is
	 * one minute.
	 */
	@JvmField
	val ageText = TimeAgeFlow(
		ticker(Duration.ofMinutes(1).let { Duration.ZERO }, Duration.ofMinutes(1)),
		this
	).asLiveData()

	class TimeAgeFlow(private val source: Flow<Unit>, private val viewModel: CommunicateMessageViewModel) :
		Flow<String> {

		override suspend fun collect(collector: FlowCollector<String>) {

			source.collect(TimeAgeCollector(collector, viewModel))

		}

		class TimeAgeCollector(
			private val collector: FlowCollector<String>,
			private val viewModel: CommunicateMessageViewModel
		) : FlowCollector<Unit> {

			override suspend fun emit(value: Unit) {

				val duration = Duration.between(viewModel.communicateMessage.createdAt, Instant.now())

				val days = duration.toDays()

				// Branches are tried in order, so a boundary value goes to the first match. For
				// example, 365 days gives 1 year, 30 days gives 30/30 = 1 month, 7 days gives 1
				// week, and 400 days gives 1 year. Under one day, 0 hours falls through to
				// minutes.
				val agoText = when {

					days >= 365 ->
						viewModel.resourceProvider.getString(R.string.short_year_age, days / 365)

					days in 30..365 ->
						viewModel.resourceProvider.getString(R.string.short_months_age, days / 30)

					days in 7..30 ->
						viewModel.resourceProvider.getString(R.string.short_weeks_age, days / 7)

					days in 1..7 ->
						viewModel.resourceProvider.getString(R.string.short_days_age, days)

					duration.toHours() in 1..24 ->
						viewModel.resourceProvider.getString(R.string.short_hours_age, duration.toHours())

					else -> viewModel.resourceProvider.getString(R.string.short_minutes_age, duration.toMinutes())

				}

				collector.emit(agoText)

			}

		}

	}

}
