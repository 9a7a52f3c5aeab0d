/*
 * Runs the DIRECT optimizer on the Branin function and prints the best objective, the point where
 * it was found and the number of evaluations. With one argument it uses the TikZ-drawing subclass
 * instead, and the argument is the file-name prefix.
 */
import br.dralelin.enq.direct.DiRect;
import br.dralelin.enq.direct.DiRectTikZ;
import br.dralelin.enq.direct.ObjectiveFunction;

import java.util.Arrays;

/** Minimizes the Branin function on [-5,10]x[0,15]; its global minimum is 0.397887.
 *  Given a file-name prefix, draws each iteration to PREFIX1.tex, PREFIX2.tex, ...
 */
public class Branin implements ObjectiveFunction {

    public int getNumberOfVariables() {
        return 2;
    }

    public boolean getBounds(double[] xl, double[] xu) {
        xl[0] = -5; xu[0] = 10;
        xl[1] = 0;  xu[1] = 15;
        // Returning true asks the optimizer to map its unit-cube points onto these bounds before
        // calling objectiveFunction.
        return true;
    }

    public double objectiveFunction(double[] x) {
        // a is x1 - b*x0^2 + c*x0 - 6, with b = 5.1/(4*pi^2) and c = 5/pi.
        double a = x[1] - 5.1/(4*Math.PI*Math.PI)*x[0]*x[0] + 5/Math.PI*x[0] - 6;
        return a*a + 10*(1 - 1/(8*Math.PI))*Math.cos(x[0]) + 10;
    }

    public static void main(String[] args) {
        DiRect direct;
        if (args.length == 1) {
            DiRectTikZ tikz = new DiRectTikZ(new Branin());
            tikz.setFileName(args[0]);
            // DiRectTikZ is used as a DiRect, so the optimize call below also writes the drawings.
            direct = tikz;
        } else {
            direct = new DiRect(new Branin());
        }
        direct.optimize();
        System.out.println("minimum objective: " + direct.getMinObjective());
        System.out.println("at point: " + Arrays.toString(direct.getMinValue()));
        System.out.println("evaluations: " + direct.getNumEvals());
    }
}
