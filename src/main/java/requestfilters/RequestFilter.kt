package requestfilters

import content.nativecontent.NativeContent
import content.stack.StackEntry

/**
 * Decides whether a stack entry is shown natively: gives the native content to show, or null when
 * the entry is to be fetched and shown as a web page.
 */
interface RequestFilter : suspend (StackEntry) -> NativeContent?
