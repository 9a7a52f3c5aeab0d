/*
 * Tests the DIRECT optimizer on a shifted quadratic whose minimum is 3 at (1,-2). The tests cover
 * convergence with and without the Paloschi transform, the three stop limits, and where the first
 * evaluated point lands. They also check potential-optimality selection, division along the
 * longest sides, and TikZ output to a stream or to numbered files. Several tests set the
 * package-level fields rects, minRect and potReacts directly, so that a single step can be checked
 * in isolation.
 */
package br.dralelin.enq.direct;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiRectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** (x-1)^2 + (y+2)^2 + 3 on [-2,4]x[-3,1], or on the unit cube when scaled is false.*/
    static class Quadratic implements ObjectiveFunction {
        /**
         * When false, getBounds asks for no scaling, so the objective receives unit-cube
         * coordinates.
         */
        boolean scaled = true;
        /**
         * Holds a copy of the first point evaluated, which shows where the initial center was
         * placed.
         */
        double[] first;

        public int getNumberOfVariables() {
            return 2;
        }

        public boolean getBounds(double[] xl, double[] xu) {
            xl[0] = -2; xu[0] = 4;
            xl[1] = -3; xu[1] = 1;
            return scaled;
        }

        public double objectiveFunction(double[] x) {
            if (first == null)
                first = x.clone();
            return (x[0]-1)*(x[0]-1) + (x[1]+2)*(x[1]+2) + 3;
        }
    }

    private static void assertMinimum(DiRect d) {
        assertTrue(d.optimize());
        assertEquals(3, d.getMinObjective(), 1e-3);
        // The point tolerance is looser than the objective tolerance because the objective is flat
        // near its minimum.
        assertArrayEquals(new double[] {1, -2}, d.getMinValue(), 1e-2);
    }

    @Test
    public void minimizes() {
        assertMinimum(new DiRect(new Quadratic()));
    }

    @Test
    public void minimizesInTransformedSpace() {
        DiRect d = new DiRect(new Quadratic());
        d.setTransform(new PaloschiTransformation());
        assertMinimum(d);
    }

    @Test
    public void stopCriteria() {
        DiRect d = new DiRect(new Quadratic());
        // With a minimum size of 0.2, the run ends after one iteration and reports success.
        d.setMinSize(0.2);
        assertTrue(d.optimize());
        assertEquals(1, d.nIters);

        // A tiny minimum size lets the iteration limit stop the run first, and optimize then
        // returns false.
        d.setMinSize(1e-9);
        d.setMaxIters(3);
        assertFalse(d.optimize());
        assertEquals(3, d.nIters);

        d.setMaxIters(200);
        // The assertion accepts nEvals above 20, and it requires that the evaluation limit, not
        // the iteration limit, ended the run.
        d.setMaxEvals(20);
        assertFalse(d.optimize());
        assertTrue(d.nEvals >= 20 && d.nIters < 200);
    }

    @Test
    public void evaluationScalesAfterTransform() {
        Quadratic q = new Quadratic();
        q.scaled = false;
        DiRect d = new DiRect(q);
        // With zero iterations only the initial center is evaluated, so q.first is that center.
        d.setMaxIters(0);
        d.optimize();
        assertArrayEquals(new double[] {0.5, 0.5}, q.first, 0);

        q = new Quadratic();
        d = new DiRect(q);
        d.setMaxIters(0);
        d.optimize();
        // When scaled, the center of [-2,4] is 1 and the center of [-3,1] is -1.
        assertArrayEquals(new double[] {1, -1}, q.first, 0);

        q = new Quadratic();
        d = new DiRect(q);
        // The transform acts on the unit coordinate before scaling: 0.5 becomes 0.25, so x0 =
        // -2+0.25*6 = -0.5 and x1 = -3+0.25*4 = -2.
        d.setTransform(t -> t*t);
        d.setMaxIters(0);
        d.optimize();
        assertArrayEquals(new double[] {-0.5, -2}, q.first, 0);
    }

    /**
     * Builds a two-variable rectangle with its size d and objective set directly, for feeding
     * determinePotentials.
     */
    private static Rectangle rect(double d, double objective) {
        Rectangle r = new Rectangle(2, 0.5);
        r.d = d;
        r.objective = objective;
        return r;
    }

    @Test
    public void potentiallyOptimal() {
        DiRect d = new DiRect(new Quadratic());
        d.potReacts = new ArrayList<Rectangle>();
        // The two rectangles have equal sizes, so only the one with the lower objective is
        // potentially optimal.
        Rectangle better = rect(1.0/3, 1), worse = rect(1.0/3, 2);
        d.rects = new ArrayList<Rectangle>(Arrays.asList(better, worse));
        d.minRect = better;
        d.determinePotentials();
        assertEquals(Arrays.asList(better), d.potReacts);

        // small's best promise is (2-1)/8 = 0.125 relative to fmin = 1
        Rectangle small = rect(1.0/9, 1), large = rect(1, 2);
        d.rects = new ArrayList<Rectangle>(Arrays.asList(small, large));
        d.minRect = small;
        // With epsilon 0.1, the required improvement 0.1*|fmin| = 0.1 is below 0.125, so small is
        // kept.
        d.setEpsilon(0.1);
        d.determinePotentials();
        assertEquals(Arrays.asList(small, large), d.potReacts);
        // With epsilon 0.2, the required improvement is 0.2, which exceeds 0.125, so only large
        // remains.
        d.setEpsilon(0.2);
        d.determinePotentials();
        assertEquals(Arrays.asList(large), d.potReacts);
    }

    @Test
    public void divisionOfLongestSides() {
        DiRect d = new DiRect(new ObjectiveFunction() {
            public int getNumberOfVariables() { return 3; }
            public boolean getBounds(double[] xl, double[] xu) { return false; }
            public double objectiveFunction(double[] x) { return x[0]; }
        });
        // Dimension 0 is already shrunk to 1/3, so dimensions 1 and 2 are the longest and are the
        // ones divided.
        Rectangle r = new Rectangle(3, 0.5);
        r.w[0] = 1.0/3;
        r.d = 1.0/3;
        d.rects = new ArrayList<Rectangle>();
        d.minRect = r;
        d.divide(r);

        double t = 1.0/3;
        assertArrayEquals(new double[] {t, t, t}, r.w, 1e-15);
        assertEquals(1.0/27, r.d, 1e-15);
        // Each divided dimension adds two rectangles, with centers a third away on either side, so
        // two dimensions give four.
        assertEquals(4, d.rects.size());
        double[][] centers = {{0.5, 0.5+t, 0.5}, {0.5, 0.5-t, 0.5}, {0.5, 0.5, 0.5+t}, {0.5, 0.5, 0.5-t}};
        for (int i=0; i<4; i++) {
            assertArrayEquals(centers[i], d.rects.get(i).x, 1e-15);
            // Rectangles from the first divided dimension keep the size 1/9, while those from the
            // second end at 1/27, the same as the parent.
            assertEquals(i < 2 ? 1.0/9 : 1.0/27, d.rects.get(i).d, 1e-15);
        }
    }

    @Test
    public void paloschiClampsAndKeepsMiddle() {
        PaloschiTransformation p = new PaloschiTransformation();
        // Inputs outside [0,1] are clamped to the nearest end.
        assertEquals(0, p.transform(-0.1), 0);
        assertEquals(0, p.transform(0), 0);
        assertEquals(1, p.transform(1.5), 0);
        assertEquals(0.5, p.transform(0.5), 1e-15);
    }

    private static String draw(int flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DiRectTikZ d = new DiRectTikZ(new Quadratic(), flags);
        d.setPrintStream(new PrintStream(bytes));
        d.setMaxIters(3);
        d.optimize();
        return bytes.toString();
    }

    private static int pictures(String s) {
        // The limit -1 keeps trailing empty pieces, so the count of pieces minus one equals the
        // count of matches.
        return s.split("begin\\{tikzpicture\\}", -1).length - 1;
    }

    @Test
    public void tikzToStream() {
        String s = draw(DiRectTikZ.FLAG_ALL);
        assertEquals(3, pictures(s));
        assertEquals(3, s.split("end\\{tikzpicture\\}", -1).length - 1);
        for (int k=1; k<=3; k++)
            assertTrue(s.contains("% Iteration "+k+"\n"));
        assertTrue(s.contains("\\fill[lightgray]") && s.contains("circle"));

        Locale locale = Locale.getDefault();
        // Under a German default locale numbers must still use a decimal point, so the output must
        // match the default run exactly.
        Locale.setDefault(Locale.GERMANY);
        try {
            String german = draw(DiRectTikZ.FLAG_ALL);
            assertTrue(german.contains("(3.3333,"));
            assertEquals(s, german);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tikzToFiles() throws Exception {
        String prefix = new File(folder.getRoot(), "plot").getPath();
        DiRectTikZ d = new DiRectTikZ(new Quadratic());
        d.setFileName(prefix);
        assertTrue(d.optimize());
        for (int k=1; k<=d.nIters; k++) {
            String s = new String(Files.readAllBytes(new File(prefix+k+".tex").toPath()));
            // Each file holds a leading blank line, its iteration comment and exactly one picture.
            assertTrue(s.startsWith("\n% Iteration "+k+"\n\\begin{tikzpicture}"));
            assertEquals(1, pictures(s));
        }
        // No file is written for an iteration that did not run.
        assertFalse(new File(prefix+(d.nIters+1)+".tex").exists());
    }

    @Test
    public void tikzFlagsAndUnopenableFile() {
        // With only the scale flag set, no filled rectangles or center circles are drawn.
        String scale = draw(DiRectTikZ.FLAG_DRAW_SCALE);
        assertFalse(scale.contains("\\fill[lightgray]") || scale.contains("circle"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DiRectTikZ d = new DiRectTikZ(new Quadratic());
        d.setPrintStream(new PrintStream(bytes));
        File missing = new File(folder.getRoot(), "missing");
        // The parent directory does not exist, so the file cannot be opened. Optimization still
        // succeeds, no directory is created, and nothing is written to the print stream.
        d.setFileName(new File(missing, "plot").getPath());
        assertTrue(d.optimize());
        assertFalse(missing.exists());
        assertEquals(0, bytes.size());
    }
}
