package com.syvonex.player.sdk;

/**
 * Selects whether the library performs its own camera calibration.
 */
public enum CalibrationMode {

    /**
     * Library applies internal customised routines to perform initial calibration
     */
    WITH_CAMERA_CALIBRATION,


    /**
     * Assumes device has correct calibration and can use builtin routines and files.
     */
    WITHOUT_CAMERA_CALIBRATION
}
