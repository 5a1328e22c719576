package com.galbedex.rcsdk.internal.payload

/** The AI camera's metering: a mode, a region (1280x720 coordinates) and the weights of its centre and neighbours. */
class SKYAIMeteringParameter {
    var mode = 0
    var start_x = 0
    var start_y = 0
    var end_x = 0
    var end_y = 0
    var roi_center_w = 0
    var roi_neighbor_w0 = 0
    var roi_neighbor_w1 = 0
}
