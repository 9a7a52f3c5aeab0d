package br.dralelin.enq.direct;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.Locale;

/** A specialized version of DiRect that save the evolution of the minimization process
 *  using TikZ LaTeX library to be printed in a file or used to draw in end documents.<br>
 *  The draws can be configurated using the flags bellow:
 *  FLAG_ALL, FLAG_DRAW_SCALE, FLAG_DRAW_CENTERS, FLAG_SHOW_POT_RECTS, FLAG_SHOW_POT_RECTS_OBJETIVE, FLAG_SHOW_MIN_RECT_OBJETIVE
 *
 */
public class DiRectTikZ extends DiRect {

    /** The file's name to save the TikZ code.*/
    private String filename;

    /** The output stream.*/
    private PrintStream out;

    /**
     * Formats objectives and coordinates with at most four fraction digits and a decimal point.
     */
    private NumberFormat nf;

    /**
     * Bitwise OR of the FLAG_ constants. Rectangle outlines are drawn regardless.
     */
    private int flags;

    /** Flag to draw the scale.*/
    public final static int FLAG_DRAW_SCALE = 1;
    /** Flag to draw the cube centers.*/
    public final static int FLAG_DRAW_CENTERS = 2;
    /** Flag to fill the potential rectangles.*/
    public final static int FLAG_SHOW_POT_RECTS = 4;
    /** Flag to indicate the objective value.*/
    public final static int FLAG_SHOW_POT_RECTS_OBJETIVE = 8;
    /** Flag to indicate the objective value of the minimum rectangle found.*/
    public final static int FLAG_SHOW_MIN_RECT_OBJETIVE = 16;

    /**
     * Sets all eight low bits, so every flag above is on.
     */
    public final static int FLAG_ALL = 255;


    public DiRectTikZ(ObjectiveFunction problem) {
        this(problem, FLAG_ALL);
    }

    public DiRectTikZ(ObjectiveFunction problem, int flags) {
        super(problem);
        // This is only a warning. Drawing reads indices 0 and 1 only, so further variables are
        // ignored.
        if (problem.getNumberOfVariables()!=2) {
            System.err.println("DiRectTikZ can handle problems only with 2 variables");
        }

        out = System.out;

        this.flags = flags;

        // to format the objective values
        nf = NumberFormat.getInstance(Locale.ROOT);
        nf.setMaximumFractionDigits(4);
    }

    public void setPrintStream(PrintStream out) {
        this.out = out;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }

    /**
     * Maps a unit coordinate to the 10-unit picture through the same transform used for
     * evaluation. Without a transform, 0.5 gives "5".
     */
    String format(double value) {
        if (transform!=null)
            value = transform.transform(value);
        return nf.format(value*10);
    }

    @Override
    protected void dividePotentials() {

        // Runs after division, so the picture shows the new rectangles with this iteration's
        // potential ones highlighted. optimize increments nIters after this, hence nIters+1.
        super.dividePotentials();

        if (filename!=null) {
            FileOutputStream file;
            try {
                // One file per iteration, so "plot" gives "plot1.tex". If the file cannot be
                // opened, this iteration is not drawn.
                file = new FileOutputStream(filename+(nIters+1)+".tex");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            out = new PrintStream(file);
        }

        out.println("\n% Iteration "+(nIters+1));
        out.println("\\begin{tikzpicture}");
        out.println("\\begin{scriptsize}");

        if ((flags&FLAG_DRAW_SCALE)!=0) {
            out.println("% draw the problem scale");
            out.println("\\draw[step=.5,gray,very thin] (0,0) grid (-0.2,10);");
            out.println("\\draw[step=.5,gray,very thin] (0,0) grid (10,-0.2);");
            // Tick labels use the second variable's bounds at 0, 5 and 10, because the picture
            // spans unit coordinates times 10.
            out.println("\\draw (-0.2,0) node[anchor=east] {$"+xl[1]+"$} (-0.2,5) node[anchor=east] {$"+ Double.toString(xl[1]+(xu[1]-xl[1])/2) + "$} (-0.2,10) node[anchor=east] {$"+xu[1]+"$};");
            out.println("\\draw (0,-0.2) node[anchor=north] {$"+xl[0]+"$} (5,-0.2) node[anchor=north] {$"+ Double.toString(xl[0]+(xu[0]-xl[0])/2) + "$} (10,-0.2) node[anchor=north] {$"+xu[0]+"$};");
            out.println("\\draw (-1,5) node[anchor=east] {$x2$} (5,-0.6) node[anchor=north] {$x1$};");
        }

        if ((flags&FLAG_SHOW_POT_RECTS)!=0) {
            out.println("% potential rectangles");
            for (Rectangle r: potReacts) {
                String x1 = format(r.x[0]-r.w[0]/2);
                String y1 = format(r.x[1]-r.w[1]/2);
                String x2 = format(r.x[0]+r.w[0]/2);
                String y2 = format(r.x[1]+r.w[1]/2);
                out.println("\\fill[lightgray] ("+x1+","+y1+") rectangle ("+x2+","+y2+");");
            }
        }

        out.println("% all rectangles and centers");
        for (Rectangle r: rects) {

            String x1 = format(r.x[0]-r.w[0]/2);
            String y1 = format(r.x[1]-r.w[1]/2);
            String x2 = format(r.x[0]+r.w[0]/2);
            String y2 = format(r.x[1]+r.w[1]/2);
            out.println("\\draw ("+x1+","+y1+") rectangle ("+x2+","+y2+");");


            // draw a circle in the center of the rectangle
            if ((flags&FLAG_DRAW_CENTERS)!=0) {
                double[] x = r.x;
                String c1 = format(x[0]);
                String c2 = format(x[1]);
                // The radius is at most 0.04 picture units and smaller for narrow rectangles.
                out.println("\\fill[black] ("+c1+","+c2+") circle ("+Math.min(0.004,r.w[0]/6.0)*10+");");
            }
        }

        if ((flags&FLAG_SHOW_POT_RECTS_OBJETIVE)!=0) {
            out.println("% potential rectangles");
            for (Rectangle r: potReacts) {
                double[] x = r.x;
                String c1 = format(x[0]);
                String c2 = format(x[1]);
                out.println("% minimum point");
                out.println("\\draw ("+c1+","+c2+") -- +(0.2,-0.2) -- " +
                        "node[very near end,sloped,fill=white,shape=rectangle,draw] {"+nf.format(r.objective)+"} +(1.4,-0.2);");
            }
        }

        if (minRect!=null && (flags&FLAG_SHOW_MIN_RECT_OBJETIVE)!=0) {
            Rectangle r = minRect;
            double[] x = r.x;
            String c1 = format(x[0]);
            String c2 = format(x[1]);
            out.println("% minimum point");
            out.println("\\draw ("+c1+","+c2+") -- +(0.2,-0.2) -- " +
                    "node[very near end,sloped,fill=white,shape=rectangle,draw] {"+nf.format(r.objective)+"} +(1.4,-0.2);");
        }

        out.println("\\end{scriptsize}");
        out.println("\\end{tikzpicture}");

        // Closing here makes each file hold exactly one picture. The stream is reopened next
        // iteration.
        if (filename!=null) {
            out.close();
            out = null;
        }
    }
}
