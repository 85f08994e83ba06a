package io.moj.mobile.android.motion.util.gson

/**
 * Marks a model that is read through [GsonRequiredDeserializer]: a JSON value that does not turn
 * into an object of the model is refused with a parse error instead of giving null.
 */
interface GsonRequired
