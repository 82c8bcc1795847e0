/*
 * Pairs the incoming and outgoing control points around a point; set stores both and returns this
 * for chaining.
 */
package app.gdt.watermark.feature.createsignature.a;

public class CurveHandles {

    public TimedPoint inHandle;
    public TimedPoint outHandle;

    public CurveHandles set(TimedPoint inHandle, TimedPoint outHandle) {
        this.inHandle = inHandle;
        this.outHandle = outHandle;

        return this;
    }
}
