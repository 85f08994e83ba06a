/*
 * Holds the string keys of metric properties; so far there is only "time".
 */
package io.moj.motion.base.analytics

object Metric {

    object Property {

        /**
         * Metric property constants.
         */
        val TIME = "time"
    }
}
