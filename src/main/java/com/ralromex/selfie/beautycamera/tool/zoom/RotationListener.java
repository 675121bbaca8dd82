/*
 * Callback taking a rotation change in degrees and its pivot point.
 */
package com.ralromex.selfie.beautycamera.tool.zoom;

interface RotationListener {
    void onRotate(float deltaAngle, float px, float py);
}
