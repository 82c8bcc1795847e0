/*
 * Holds the four points of one cubic Bezier segment and estimates its length by sampling the
 * curve.
 */
package app.gdt.watermark.feature.createsignature.a;

public class BezierCurve {

    public TimedPoint startPoint;
    public TimedPoint controlPoint1;
    public TimedPoint controlPoint2;
    public TimedPoint endPoint;

    /**
     * Stores the given references rather than copies and returns this so a reused instance can be
     * filled and passed on in one expression.
     */
    public BezierCurve set(TimedPoint startPoint, TimedPoint controlPoint1, TimedPoint controlPoint2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.endPoint = endPoint;

        return this;
    }

    /**
     * Samples the curve at t = 0, 0.1, …, 1 (eleven points) and sums the ten straight chords
     * between them. For a straight segment from (0,0) to (10,0), with controls on that line, this
     * gives exactly 10; for curved segments it slightly underestimates.
     */
    public float calculateLength() {
        float steps = 10.0f;
        float length = 0.0f;
        double dx, dy;

        // These zeros are never used, because the chord is only added from the second sample on.
        double cx_prev = 0.0f, cy_prev = 0.0f;

        for (int i = 0; i <= steps; i += 1) {
            float t = i / steps;
            double cx = bezierValue(t, startPoint.x, controlPoint1.x, controlPoint2.x, endPoint.x);
            double cy = bezierValue(t, startPoint.y, controlPoint1.y, controlPoint2.y, endPoint.y);
            // Calculate the length of the line joining [cx, cy] and [cx_prev, cy_prev]
            if (i > 0) {
                dx = cx_prev - cx;
                dy = cy_prev - cy;
                length += Math.sqrt(dx * dx + dy * dy);
            }
            cx_prev = cx;
            cy_prev = cy;
        }
        return length;
    }

    /**
     * Cubic Bernstein form: t = 0 returns start, t = 1 returns end, and t = 0.5 returns (start +
     * 3·control1 + 3·control2 + end) / 8.
     */
    public double bezierValue(float t, float start, float control1, float control2, float end) {
        double oneMinusT = 1.0 - t;
        return start * oneMinusT * oneMinusT * oneMinusT
                + control1 * 3.0 * oneMinusT * oneMinusT * t
                + control2 * 3.0 * oneMinusT * t * t
                + end * t * t * t;
    }
}
