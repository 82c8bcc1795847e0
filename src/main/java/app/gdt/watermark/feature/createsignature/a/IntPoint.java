/*
 * Whole-number point for SVG output, built from ints or by rounding a TimedPoint, with value-based
 * equality and "x,y" text form.
 */
package app.gdt.watermark.feature.createsignature.a;

class IntPoint {

    /**
     * Boxed, so equals and hashCode compare through Integer.equals rather than by reference.
     */
    final Integer x;
    final Integer y;

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public IntPoint(TimedPoint timedPoint) {
        // Math.round on a float rounds half up: 2.5 becomes 3 and -2.5 becomes -2.
        this.x = Math.round(timedPoint.x);
        this.y = Math.round(timedPoint.y);
    }

    public String format() {
        StringBuilder builder = new StringBuilder();

        builder.append(x);
        builder.append(",");
        builder.append(y);

        return builder.toString();
    }

    /**
     * Renders the offset from previous, e.g. (5,7) after (2,3) gives "3,4".
     */
    public String formatDifference(IntPoint previous) {
        return new IntPoint(x - previous.x, y - previous.y).toString();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Requires the exact class, so an instance of a subclass never equals an IntPoint.
        if (other == null || IntPoint.class != other.getClass()) {
            return false;
        }

        IntPoint intPoint = (IntPoint) other;

        if (!x.equals(intPoint.x)) {
            return false;
        }
        return y.equals(intPoint.y);
    }

    @Override
    public int hashCode() {
        int result = x.hashCode();
        result = 31 * result + y.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return format();
    }
}
