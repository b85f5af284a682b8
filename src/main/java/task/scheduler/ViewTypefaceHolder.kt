/*
 * A single shared TypefaceHolder instance that adds no members.
 */
package task.scheduler

import typeface.TypefaceHolder

object ViewTypefaceHolder : TypefaceHolder()
