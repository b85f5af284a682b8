package app.api.sequencer

import app.api.sequencer.ApiSequencer.MenusJsonParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Runs each received string through the menus parser and emits the parsed value
class MapFlow4(private val flow: Flow<String>, private val apiSequencer: ApiSequencer) : Flow<MenusApiResponse?> {
    override suspend fun collect(collector: FlowCollector<MenusApiResponse?>) {
        flow.collect(object : FlowCollector<String> {
            override suspend fun emit(value: String) {
                // Each upstream string is run through runRequest with MenusJsonParser, and only
                // the result's value is forwarded.
                collector.emit(apiSequencer.runRequest(value, MenusJsonParser))
            }
        })
    }
}
