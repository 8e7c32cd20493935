package com.talnolin.promoter.ext

/**
 * A pending permission request: the callback waiting for its result.
 */
class _Permission(val granted: (Boolean) -> Unit)
