package arz.comone.p2pcry.meye.function;

/**
 * A drag across a video drawer view, meant to turn a pan/tilt camera toward the side the picture
 * was pulled from. Speeds run from -100 to 100 (x positive to the right, y positive upwards) in
 * proportion to the drag's length; shakeTime is how long the drag took, in milliseconds.
 */
public interface OnDragEdgeListener {
    void onDragEdge(int xSpeed, int ySpeed, long shakeTime);
}
