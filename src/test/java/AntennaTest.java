/*
 * JUnit tests that launch the program through Antenna.main, find the frame it opened and work its
 * private sliders, buttons, labels and panel by reflection, then check its fields and its drawn
 * buffer. Every Swing action runs on the event thread through onEdt, while progress made by the
 * window's own timer is watched from the test thread with waitFor. Before each test, openWindow
 * fills w, and closeWindow ends any run and disposes the frame. Several tests click pause (button
 * 2) before start (button 1), so that the run begins paused and advances only when step (button 3)
 * is clicked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the window that Antenna.main opens through its own sliders and buttons on the Swing
 * event thread.
 */
public class AntennaTest {
    /**
     * Opaque black in ARGB, the colour the radiation pattern line is drawn in.
     */
    private static final int BLACK = 0xFF000000;

    /**
     * The frame under test, set by openWindow once it is showing.
     */
    private Antenna w;

    @Before
    public void openWindow() throws Exception {
        // Frames that already exist before main runs, such as those left by earlier tests, are
        // excluded, so only the frame this call opens is taken.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Antenna.main(new String[0]);
        // The window may not be showing yet when main returns, so the search is repeated until it
        // is.
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof Antenna && f.isShowing() && !before.contains(f)) w = (Antenna) f;
            }
            return w != null;
        });
    }

    @After
    public void closeWindow() throws Exception {
        onEdt(() -> {
            // A running run is ended with its own button so that its timer stops before the frame
            // goes away.
            if (w.running) button(1).doClick(0);
            w.dispose();
            return null;
        });
    }

    @Test
    public void mainShowsTheWindow() {
        assertTrue(w.isShowing());
    }

    @Test
    public void amplitudeSlidersStoreSliderOver32AndLabelIt() throws Exception {
        // Amplitude is the slider value over 32: 40/32 = 1.25 and 8/32 = 0.25.
        onEdt(() -> { slider(1).setValue(40); slider(3).setValue(8); return null; });
        assertEquals(1.25, w.amp1, 0);
        assertEquals("amp.: 1.25", label(1).getText());
        assertEquals(0.25, w.amp2, 0);
        assertTrue(label(3).getText().endsWith(" 0.25"));
    }

    @Test
    public void phaseSlidersStoreTheDelayAndLabelTheDegrees() throws Exception {
        // Slider units are 1/64 of a period, so 8 gives 8 × 360/64 = 45 degrees, and the stored
        // delays are 56 for 8 and 8 for −8.
        onEdt(() -> { slider(2).setValue(8); slider(4).setValue(-8); return null; });
        assertEquals(56, w.phase1);
        assertEquals("phase: 45.0", label(2).getText());
        assertEquals(8, w.phase2);
        assertEquals("phase: -45.0", label(4).getText());
    }

    @Test
    public void openingPhasesAreThoseTheOpeningSlidersGive() throws Exception {
        int phase1 = w.phase1, phase2 = w.phase2;
        onEdt(() -> {
            // Moving each slider off its value and back makes its listener fire at the opening
            // position, because setting a slider to the value it already has fires no change.
            for (int n : new int[] {2, 4}) {
                int shown = slider(n).getValue();
                slider(n).setValue(shown + 1);
                slider(n).setValue(shown);
            }
            return null;
        });
        assertEquals(phase1, w.phase1);
        assertEquals(phase2, w.phase2);
    }

    @Test
    public void startRunsTheTimerAndEndStopsIt() throws Exception {
        click(1);
        assertEquals("end", button(1).getText());
        // At least three steps are awaited, so some drawing must have left a pixel that is not
        // white.
        waitFor(() -> w.time >= 3);
        assertTrue(hasPixel(px -> px != 0xFFFFFFFF));

        click(1);
        assertEquals("start", button(1).getText());
        timeStandsStill();

        // Pause, then start, begins a new paused run, which shows that start resets time to 0.
        click(2);
        click(1);
        assertEquals(0, w.time);
    }

    @Test
    public void slidersAreLockedDuringARun() throws Exception {
        // Known phases are set before the run, so any later change caused by the locked sliders
        // would show.
        onEdt(() -> { slider(2).setValue(8); slider(4).setValue(-8); return null; });
        click(2);
        click(1);
        onEdt(() -> {
            slider(1).setValue(60);
            slider(2).setValue(-20);
            slider(3).setValue(0);
            slider(4).setValue(30);
            return null;
        });
        // 0.5 is the opening amplitude slider value 16 over 32, and each slider is expected to
        // snap back to its value from before the run.
        assertEquals(0.5, w.amp1, 0);
        assertEquals(0.5, w.amp2, 0);
        assertEquals(56, w.phase1);
        assertEquals(8, w.phase2);
        assertEquals(16, slider(1).getValue());
        assertEquals(8, slider(2).getValue());
        assertEquals(16, slider(3).getValue());
        assertEquals(-8, slider(4).getValue());
    }

    @Test
    public void pauseFreezesTimeAndContinueResumesIt() throws Exception {
        click(1);
        // One step is awaited first, so that pausing freezes a run that has already advanced.
        waitFor(() -> w.time >= 1);
        click(2);
        assertEquals("cont", button(2).getText());
        int paused = timeStandsStill();

        click(2);
        assertEquals("pause", button(2).getText());
        waitFor(() -> w.time > paused);
    }

    @Test
    public void stepAddsOneStepOnlyDuringAPausedRun() throws Exception {
        // Without a run, a step changes nothing, and the field array e is still null.
        click(3);
        assertEquals(0, w.time);
        assertNull(w.e);

        click(2);
        click(1);
        click(3);
        assertEquals(1, w.time);
        click(3);
        assertEquals(2, w.time);
    }

    @Test
    public void patternIsDrawnAfter320StepsWithItsLobeBelowTheCentre() throws Exception {
        // Nothing black is drawn during the first 320 steps, and the pattern appears on step 321.
        click(2);
        click(1);
        steps(320);
        assertFalse(hasPixel(px -> px == BLACK));
        steps(1);
        BufferedImage image = (BufferedImage) w.buffer;
        // top starts past the last row and bottom at 0, so the scan narrows them to the rows of
        // the black pixels.
        int top = image.getHeight(), bottom = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == BLACK) {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        int centre = onEdt(() -> get("jPanel1", Component.class).getHeight() / 2);
        assertTrue("no pattern line", bottom > 0);
        // The lobe must reach more than twice as far below the panel centre as above it.
        assertTrue("lobe reaches " + (bottom - centre) + " below and " + (centre - top) + " above",
                bottom - centre > 2 * (centre - top));
    }

    @Test
    public void fieldValuesGetTheirColours() throws Exception {
        click(2);
        click(1);
        double[] values = {0.1, -0.1, 1, -1, 0};
        int[] colours = {0xFFFF9999, 0xFFCCFFFF, 0xFFFF0000, 0xFF00FFFF, 0xFFFFFFFF};
        onEdt(() -> {
            // Cells (5..9, 5) get one value each; the step then redraws the buffer, in which each
            // cell covers a 2×2 pixel block, so pixel (2x, 2y) shows cell (x, y).
            for (int n = 0; n < values.length; n++) w.e[5 + n][5] = values[n];
            return null;
        });
        click(3);
        BufferedImage image = (BufferedImage) w.buffer;
        for (int n = 0; n < values.length; n++) {
            assertEquals("value " + values[n], colours[n], image.getRGB(2 * (5 + n), 2 * 5));
        }
        // After one step the centre source gives sin(2*pi/64) = 0.098, and the side sources
        // have not started yet.
        int xs = w.e.length / 2, ys = w.e[0].length / 2;
        assertEquals(Math.sin(2 * Math.PI / 64), w.e[xs][ys], 1e-12);
        // The side sources sit 8 cells above and below the centre.
        assertEquals(0, w.e[xs][ys - 8], 0);
        assertEquals(0, w.e[xs][ys + 8], 0);
        // The pixel lies inside the centre cell's 2×2 block and shows the colour for 0.098, a
        // shade off that of 0.1.
        assertEquals(0xFFFF9B9B, image.getRGB(2 * xs + 1, 2 * ys + 1));

        // The panel is painted into a fresh image to check that what it shows matches the buffer.
        BufferedImage shown = onEdt(() -> {
            Component panel = get("jPanel1", Component.class);
            BufferedImage view = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
            panel.paint(view.getGraphics());
            return view;
        });
        assertEquals("the panel shows the buffer", colours[0], shown.getRGB(2 * 5, 2 * 5));
    }

    @Test
    public void boundaryFollowsTheAbsorbingRule() throws Exception {
        click(2);
        click(1);
        // An H value of 1 is placed one cell in from the x = 0 and y = 0 edges, with all the
        // fields around it still 0.
        onEdt(() -> { w.hx[10][1] = 1; w.hy[1][10] = 1; return null; });
        click(3);
        // The inner H becomes 1 - d*(0.5 - -0.5) = 0.5, and the edge neighbour_old + t*(edge_old
        // - neighbour_new) = 1 + (0 - 0.5)/3 with d = 0.5 and t = (1-d)/(1+d).
        assertEquals(0.5, w.hx[10][1], 1e-12);
        assertEquals(5 / 6., w.hx[10][0], 1e-12);
        assertEquals(0.5, w.hy[1][10], 1e-12);
        assertEquals(5 / 6., w.hy[0][10], 1e-12);
    }

    /** Lets a step under way finish, then checks that no other follows over six timer delays. */
    private int timeStandsStill() throws InterruptedException {
        Thread.sleep(100);
        int time = w.time;
        Thread.sleep(300);
        assertEquals(time, w.time);
        return time;
    }

    /**
     * All the clicks run in one event-thread task, so every one of the count steps is done before
     * the caller goes on.
     */
    private void steps(int count) throws Exception {
        onEdt(() -> {
            for (int n = 0; n < count; n++) button(3).doClick(0);
            return null;
        });
    }

    private void click(int n) throws Exception {
        // doClick(0) fires the button's action with no pressed-state delay.
        onEdt(() -> { button(n).doClick(0); return null; });
    }

    private boolean hasPixel(IntPredicate test) {
        BufferedImage image = (BufferedImage) w.buffer;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (test.test(image.getRGB(x, y))) return true;
            }
        }
        return false;
    }

    private JSlider slider(int n) throws Exception {
        return get("jSlider" + n, JSlider.class);
    }

    private JButton button(int n) throws Exception {
        return get("jButton" + n, JButton.class);
    }

    private JLabel label(int n) throws Exception {
        return get("jLabel" + n, JLabel.class);
    }

    /**
     * Reads a private Antenna field of w by name; the cast fails if the field holds another type.
     */
    private <T> T get(String name, Class<T> type) throws Exception {
        Field field = Antenna.class.getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(w));
    }

    /**
     * Runs the action on the event thread and waits for it; a checked exception thrown by the
     * action is carried back and rethrown on the calling thread, and otherwise its result is
     * returned.
     */
    private static <T> T onEdt(Callable<T> action) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    /**
     * Polls every 10 ms and fails the test if the condition is still false after 10 seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
