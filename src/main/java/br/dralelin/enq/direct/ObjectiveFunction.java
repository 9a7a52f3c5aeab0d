package br.dralelin.enq.direct;

/**The interface that must be implemented to use the DiRect algorithm optimization.*/
public interface ObjectiveFunction {

    /** Return the number of variables (i.e. the number of dimensions) of the problem.
     * @return number of variables
     */
    public int getNumberOfVariables();

    /** Fill the given arrays with the lower and upper bounds of the variables.
     * @return true if the bounds are different than the values of 0 and 1, and false otherwise.
     */
    public boolean getBounds(double[] xl, double[] xu);

    /**Objective function of the optimization problem, evaluated at a point in the problem domain.
     *
     * @param x the variables values.
     * @return the objective function result
     *
     */
    public double objectiveFunction(double[] x);
}
