package typeface

/** Base of the shared typeface holder object ([task.scheduler.ViewTypefaceHolder]). */
open class TypefaceHolder
