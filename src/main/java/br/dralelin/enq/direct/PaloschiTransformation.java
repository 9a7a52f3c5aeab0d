/*
 * Reshapes a coordinate in [0,1] by the polynomial 6x^5-15x^4+10x^3 and clamps inputs outside
 * (0,1]; DiRect applies it to each center coordinate before bound scaling.
 */
package br.dralelin.enq.direct;

/** interpolação Newton obrigatório que seja 0'<psi(x)<1
   psi(a) = 0
   psi(b) = 1
   psi'(a) = 0
   psi'(b) = 0
   psi"(a) = 0
   psi"(b) = 0
   */
public class PaloschiTransformation implements SpaceTransformation {
      private final static double ALPHA3 = 10;
      private final static double ALPHA4 = -15;
      private final static double ALPHA5 = 6;
      public double transform(double input){
          if(input > 1.0) {
              return 1.0;
          }
          if(input <= 0.0) {
              return 0.0;
          }
          double psi3 = input*input*input;
          double psi4 = psi3*input;
          double psi5 = psi4*input;

          // Example: 0.5 gives 0.1875-0.9375+1.25 = 0.5, and 1.0 gives 6-15+10 = 1.
          return ALPHA5*psi5+ALPHA4*psi4+ALPHA3*psi3;
      }


}
