package io.moj.motion.base.core.model

/**
 * The file formats a trip report can be exported in; [key] is the name the export request sends
 * (ExportTripParams.format, "Pdf" by default).
 */
enum class ExportFormat(val key: String) {
    PDF("Pdf"),
    XLS("Xls"),
    CSV("Csv")
}
