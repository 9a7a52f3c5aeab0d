/*
 * Maps one unit coordinate; DiRect applies it to each center coordinate.
 */
package br.dralelin.enq.direct;

public interface SpaceTransformation {
    public double transform(double input);
}
