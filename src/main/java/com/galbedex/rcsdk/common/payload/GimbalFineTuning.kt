/*
 * Fine-tuning steps: add or subtract on X, Y or Z, or CLEAR.
 */
package com.galbedex.rcsdk.common.payload

enum class GimbalFineTuning { X_ADD, X_SUBTRACT, Y_ADD, Y_SUBTRACT, Z_ADD, Z_SUBTRACT, CLEAR }
