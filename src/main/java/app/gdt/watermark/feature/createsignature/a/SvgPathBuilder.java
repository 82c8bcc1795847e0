/*
 * Builds the SVG path element for one stroke. It starts with an absolute move to the start point,
 * followed by a single relative cubic-curve command. curveTo appends each segment's three points
 * as offsets from the previous segment's end, then makes that end the new reference. toString
 * assembles the move, the accumulated curve data and the stroke width into a path tag.
 */
package app.gdt.watermark.feature.createsignature.a;

public class SvgPathBuilder {

    public static final Character MOVE_COMMAND = 'M';
    public static final Character CURVE_COMMAND = 'c';

    private final StringBuilder path;
    private final Integer strokeWidth;
    private final IntPoint startPoint;
    private IntPoint lastPoint;

    public SvgPathBuilder(IntPoint startPoint, Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.startPoint = startPoint;
        this.lastPoint = startPoint;

        this.path = new StringBuilder();
        // The curve letter is written once; later point triples count as implicit repeats of the
        // same relative command.
        this.path.append(CURVE_COMMAND);
    }

    private String formatCurve(IntPoint p1, IntPoint p2, IntPoint p3) {
        String curve = p1.formatDifference(lastPoint) + " "
                + p2.formatDifference(lastPoint) + " "
                + p3.formatDifference(lastPoint) + " ";

        // A segment whose three points all equal lastPoint would draw nothing, so it is left out
        // of the path.
        return "0,0 0,0 0,0 ".equals(curve) ? "" : curve;
    }

    public SvgPathBuilder curveTo(IntPoint p1, IntPoint p2, IntPoint p3) {
        path.append(formatCurve(p1, p2, p3));

        this.lastPoint = p3;

        return this;
    }

    public final IntPoint getLastPoint() {
        return lastPoint;
    }

    public final Integer getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("<path ");
        builder.append("stroke-width=\"");
        builder.append(strokeWidth);
        builder.append("\" ");
        builder.append("d=\"");
        builder.append(MOVE_COMMAND);
        builder.append(this.startPoint);
        builder.append(this.path);
        builder.append("\"/>");

        return builder.toString();
    }
}
