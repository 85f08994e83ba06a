package io.moj.motion.base.core.model.vehicles

/**
 * The kind of problem a tire scan found on a tire.
 */
enum class TireIssueType {
    LOW_THREAD
}
