package com.db.williamchart.data

/** Which axes a chart labels: none, the x axis, the y axis or both. */
enum class AxisType {
    NONE, X, Y, XY
}
