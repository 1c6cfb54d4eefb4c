package org.evdevia.sketch.pdf.scientific.helpers;

/**
 * 
 * Transforms a logarithmic component to a coordinate system on a canvas.
 * 
 */
public class LogarithmicComponentTransformation implements ComponentTransformation {
    private final double componentMin;
    private final double componentMax;
    private final double componentFac;
    private final double canvasMin;
    private final double canvasMax;

    /**
     * Create a new logarithmic component transformation. The values
     * <code>componentMin</code> and <code>componentMax</code> are assumed to
     * already be logarithmic!
     * 
     * @param componentMin
     *            Minimal associated component value (logarithmic)
     * @param componentMax
     *            Maximal associated component value (logarithmic)
     * @param canvasMin
     *            Coordinate associated with the logarithmic
     *            <code>componentMin</code> value.
     * @param canvasMax
     *            Coordinate associated with the logarithmic
     *            <code>componentMax</code> value.
     */
    public LogarithmicComponentTransformation(double componentMin, double componentMax, double canvasMin, double canvasMax) {
        super();
        this.componentMin = componentMin;
        this.componentMax = componentMax;
        // componentMin and componentMax are already log10 values, so the factor spans decades.
        // Equal bounds make it infinite.
        this.componentFac = 1.0 / (this.componentMax - this.componentMin);
        this.canvasMin = canvasMin;
        this.canvasMax = canvasMax;
    }

    @Override
    public double transformComponent(final double v) {
        // Zero has no logarithm, so it maps 99 canvas spans beyond the canvasMin end; canvas
        // 0..200 gives -19800. If componentMax is not above componentMin, it maps beyond canvasMax
        // instead.
        if (v == 0) {
            if (componentMax > componentMin)
                return 100 * canvasMin + (-99) * canvasMax;
            return 100 * canvasMax + (-99) * canvasMin;
        } else {
            // The sign is dropped, so -10 plots like 10. With logs 0..2 and canvas 0..200, v 10
            // gives vv 1 and (1*0 + 1*200)*0.5 = 100.
            double vv = Math.log10(Math.abs(v));
            double t0 = componentMax - vv;
            double t1 = vv - componentMin;
            return (t0 * canvasMin + t1 * canvasMax) * componentFac;
        }
    }

    @Override
    public double getComponentMin() {
        return componentMin;
    }

    @Override
    public double getComponentMax() {
        return componentMax;
    }

    @Override
    public double getCanvasMin() {
        return canvasMin;
    }

    @Override
    public double getCanvasMax() {
        return canvasMax;
    }

}
