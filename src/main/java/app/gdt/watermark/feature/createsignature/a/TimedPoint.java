/*
 * Mutable point stamped with the wall-clock time in milliseconds each time it is set, so the speed
 * between two samples can be derived.
 */
package app.gdt.watermark.feature.createsignature.a;

public class TimedPoint {

    public float x;
    public float y;
    public long timestamp;

    public TimedPoint set(float x, float y) {
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();

        return this;
    }

    public float velocityFrom(TimedPoint start) {
        long timeDifference = this.timestamp - start.timestamp;

        // Equal or out-of-order timestamps are treated as 1 ms apart, so the division never
        // divides by zero.
        if (timeDifference <= 0L) timeDifference = 1L;

        // Result is coordinate units per millisecond; points 10 apart sampled 5 ms apart give 2.0.
        float velocity = distanceTo(start) / timeDifference;
        if (Float.isInfinite(velocity) || Float.isNaN(velocity)) velocity = 0;

        return velocity;
    }

    public float distanceTo(TimedPoint start) {
        return (float) Math.sqrt(Math.pow(start.x - x, 2) + Math.pow(start.y - y, 2));
    }
}
