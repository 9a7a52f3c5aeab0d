/*
 * Holds one box: center x in unit coordinates, its mapped point xProblem, widths w, size value d
 * and the objective at the center; DiRect divides them, cutting d and one width to a third.
 */
package br.dralelin.enq.direct;

public class Rectangle {
    double objective;
    double[] x;
    double[] xProblem;
    double[] w;
    double d;

    private Rectangle(int n) {
            x = new double[n];
            xProblem = new double[n];
            w = new double[n];
            for (int i=0; i<w.length; i++) w[i] = 1;
            d = 1;
    }

    protected Rectangle(int n, double startValue) {
        this(n);
        for (int i=0; i<x.length; i++)
            x[i] = startValue;
    }

    protected Rectangle(Rectangle r) {
        this(r.x.length);
        for (int i=0; i<x.length; i++) {
            x[i] = r.x[i];
            w[i] = r.w[i];
        }
        // xProblem and objective are not copied and stay unset until evaluate fills them.
        d = r.d;

    }

    public double getMaxWidth() {
        double max = -Double.MAX_VALUE;
        for (int i=0; i<w.length; i++)
            if (w[i] > max)
                max = w[i];
        return max;
    }
}
