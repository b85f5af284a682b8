package jsonmap

import observable.ObservableValue

/**
 * Holds an observable map of string keys to string values.
 */
internal class StringMapHolder(val headers: ObservableValue<Map<String, String>>)
