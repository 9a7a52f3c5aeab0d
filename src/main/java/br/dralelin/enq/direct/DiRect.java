package br.dralelin.enq.direct;

import java.util.ArrayList;
import java.util.List;

/** The DIRECT algorithm (DIvide RECTangles) for global optimization of Lipschitz continuous functions without using the Lipschitz Constant.<br>
 *  The algorithm searches a global optimum searching feasible space until it reaches to a minimum box defined by the parameter of minimum size.
 *  It also defines a number of iterations and function evaluations as stop criteria.
 *
 */
public class DiRect {

    /** Rectangles already generated.*/
    protected List<Rectangle> rects;

    /** Potentially optimal rectangles.*/
    protected List<Rectangle> potReacts;

    /** Number of dimensions (i.e. variables).*/
    protected int n;

    /** Objective function.*/
    protected ObjectiveFunction problem;

    /** Rectangle that contains the current minimum evaluation*/
    protected Rectangle minRect;

    static final double ONE_THIRD =  1.0/3.0;

    // parameters
    /** The minimal size of the rectangles. The algorithm terminates when the size of the minimal
     * function value box is not greater than this value.*/
    protected double minSize;

    /** number of function evaluations performed*/
    protected int nEvals;

    /** number of iterations performed*/
    protected int nIters;

    /** maximum number of function evaluations*/
    protected int maxEvals;

    /** maximum number of iterations*/
    protected int maxIters;

    /**
     * Minimum relative improvement on the current best objective that a rectangle must promise to
     * count as potentially optimal.
     */
    protected double epsilon;

    /** lower bounds of the variables*/
    protected double[] xl;
    /** upper bounds of the variables*/
    protected double[] xu;
    /** indicate if the bounds are not (0,1)*/
    protected boolean not01bounds;

    /**
     * Applied to each unit-cube coordinate before scaling to the bounds; null means coordinates
     * are used unchanged.
     */
    protected SpaceTransformation transform;


    /** Create the optimization process.
     * @param problem the objective function
     */
    public DiRect(ObjectiveFunction problem){
        this.problem = problem;
        n = problem.getNumberOfVariables();
        xl = new double[n];
        xu = new double[n];
        // The returned flag, not the arrays' contents, decides whether evaluate scales points into
        // [xl, xu].
        not01bounds = problem.getBounds(xl,xu);

        // default parameters
        epsilon = 0.0001;
        minSize = 0.0001;
        maxEvals = 2000;
        maxIters = 200;
        transform = null;
    }

    public void setTransform(SpaceTransformation transform){
        this.transform = transform;
    }

    /**Executes the DiRect optimization based on the given function.*/
    public boolean optimize() {


        // initialize internal structures
        rects = new ArrayList<Rectangle>();
        potReacts = new ArrayList<Rectangle>();
        nEvals = 0;

        // create and evaluate the first rectangle in the center of the feasible set
        minRect = new Rectangle(n, 0.5);
        // minRect must be set before this call, because evaluate compares against it. This first
        // evaluation makes nEvals 1.
        evaluate(minRect);

        rects.add(minRect);

        // initiate the optimization process
        // dividing rectangles until the minimum size achieved
        // also stop execution if the maximum iterations and evaluations is achieved
        nIters = 0;
        // d is the product of the side widths. In 2D, dividing both sides of the unit box once
        // gives d = 1/9, so the loop ends once the best box has shrunk enough.
        while (minRect.d > minSize) {

            // Limits are checked only between iterations, so one iteration's divisions can push
            // nEvals past maxEvals. False means minSize was not reached.
            if (nIters >= maxIters || nEvals >= maxEvals)
                    return false;

            determinePotentials();
            dividePotentials();
            nIters++;
        }
        return true;
    }

    // Getters and setters

    public void setMinSize(double minSize) {
        this.minSize = minSize;
    }

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;
    }

    public void setMaxIters(int maxIters) {
        this.maxIters = maxIters;
    }

    public void setMaxEvals(int maxEvals) {
        this.maxEvals = maxEvals;
    }

    /** Return the minimum objective that the algorithm found.
     * @return minimum objective found
     */
    public double getMinObjective() {
        return minRect.objective;
    }

    /** Return the point in the problem domain where the minimum was found.
     * @return point of the minimum objective found
     */
    public double[] getMinValue() {
        // This is the rectangle's own array, not a copy.
        return minRect.xProblem;
    }

    public int getNumEvals() {
        return nEvals;
    }

    /** Determine the set of potentially optimal rectangles - choose these from the set of existing rectangles using some rules.*/
    protected void determinePotentials() {

        potReacts.clear();

        // if there's only one rectangle it is potentially optimal
        if (rects.size()==1) {
            potReacts.add(rects.get(0));
            return;
        }

        // test if a rectangle is potentially optimal
        for (Rectangle pj: rects) {
            // lower bound of the rate of change from suppliers
            //additional condition "There exists some rate of change K" with K>=0
            double maxI1 = -Double.MAX_VALUE;

            // upper bound of the rate of change from receivers
            //additional condition "There exists some rate of change K" with K>=0
            double minI2 = Double.MAX_VALUE;

            //additional condition about equal sized rectangles
            boolean I3test = false; // true if an equally sized rectangle has a lower objective

            // Smaller rectangles give lower bounds and larger ones give upper bounds on a rate of
            // change K for pj.
            for (Rectangle pi : rects) {
                if (pi == pj)  continue;

                // Sizes count as equal only when the doubles match exactly.
                if (pj.d != pi.d) {
                    if (pi.d < pj.d ) {
                        double tmp = (pj.objective - pi.objective)/(pj.d - pi.d);
                        if (  tmp>maxI1) {
                            maxI1 = tmp;
                        }

                    } else {
                        double tmp = (pi.objective - pj.objective)/(pi.d - pj.d);
                        if (tmp<minI2) {
                            minI2 = tmp;
                        }
                    }

                } else {

                    // Additional condition concerning equal sized rectangles
                    if (pj.objective > pi.objective) {
                        I3test = true;
                        // One better rectangle of equal size already disqualifies pj, so the rest
                        // need not be scanned.
                        break;
                    }

                }

            }
            // pj qualifies if some K >= 0 lies in [maxI1, minI2]. The largest rectangles keep
            // minI2 at MAX_VALUE and pass the first checks.
            if (!I3test && minI2>0 && maxI1<=minI2) {
                // With a best value near zero the relative test would divide by it, so epsilon
                // times |fmin| is taken as zero.
                if (Math.abs(minRect.objective) < 1e-12) {
                    if (pj.objective <= pj.d*minI2) {
                        potReacts.add(pj);
                    }
                } else
                    if (epsilon <=  (minRect.objective - pj.objective + pj.d*minI2)/Math.abs(minRect.objective))
                            potReacts.add(pj);
            }

        }
    }


    /** Try to divide all the rectangles that have the potential of be an optimal one.*/
    protected void dividePotentials() {
        for (Rectangle p: potReacts)
            divide(p);
    }

    /** Divide the rectangle in all dimensions with the maximum size.*/
    protected void divide(Rectangle r) {
        double maxWidth = - Double.MAX_VALUE;
        for (int i=0; i<r.w.length; i++)
            if (r.w[i] > maxWidth)
                maxWidth = r.w[i];

        // maxWidth is captured first, so every side tied at the maximum is divided even though r
        // shrinks as each side is processed.
        for (int i=0; i<r.w.length; i++)
            if (r.w[i] == maxWidth)
                    divide(r, i);
    }

    /**Divides a single, specified dimension of the given rectangle.*/
    protected void divide(Rectangle r, int dim) {
        // Copies are taken before r shrinks. r keeps its center and objective as the middle third,
        // so it is not re-evaluated.
        Rectangle l = new Rectangle(r);
        Rectangle u = new Rectangle(r);

        // the new rectangles have a side with w/3 and center changes of  w/3
        double w3 = ONE_THIRD * r.w[dim];
        // Dividing one side by three divides d by three. For example, w = 1 and d = 1 give w3 =
        // 1/3, d = 1/3, and new centers 0.8333 and 0.1667 from 0.5.
        double d = r.d/r.w[dim] * w3;
        r.d = u.d = l.d = d;

        r.w[dim] = u.w[dim] = l.w[dim] = w3;

        // centers changes for the new rectangles
        u.x[dim] += w3;
        l.x[dim] -= w3;

        // add the new rectangles
        evaluate(u);
        evaluate(l);

        rects.add(u);
        rects.add(l);
    }

    /** Evaluate the objective function to r.x vector and set the objective attribute.*/
    protected void evaluate(Rectangle r) {
        // transform the value from [0,1] to problem space with the specified transformation
        if (transform != null) {
            for (int i=0; i<r.x.length; i++) {
                    r.xProblem[i] = transform.transform(r.x[i]);
            }
        } else {
            for (int i=0; i<r.x.length; i++)
                r.xProblem[i] = r.x[i];
        }

        // if the bounds are not [0,1]
        if (not01bounds) {
            for (int i=0; i< r.xProblem.length; i++) {
                // For example, xl = -5, xu = 10 and a coordinate of 0.5 give 2.5.
                r.xProblem[i] = r.xProblem[i]*(xu[i]-xl[i]) + xl[i];
            }
        }

        // evaluate the problem
        r.objective = problem.objectiveFunction(r.xProblem);

        // update the minimum if found necessary
        if (r.objective < minRect.objective)
            minRect = r;

        nEvals++;
    }

}
