/*
 * Runs a two-dimensional finite-difference time-domain simulation of a field driven by a central
 * sine source and two side sources above and below it. It shows the field in a Swing window and
 * overlays the analytic far-field pattern of the three sources. The start button sizes the grids
 * and an offscreen image from the display panel, zeroes the fields and schedules step on a
 * java.util.Timer. Each step advances time, updates E from H plus the sources, updates H from E
 * with an absorbing edge, paints the grid into the image and requests a repaint. The sliders only
 * take effect while stopped, pause makes timer ticks do nothing, and the step button advances one
 * step while paused. step, initField and the panel's drawing of the image lock the frame, so the
 * panel does not copy the image while a step is drawing into it.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Simulira širenje elektromagnetskih valova od središnjeg izvora i dva dodatna izvora
 * s podesivom amplitudom i fazom te crta dobiveni dijagram zračenja.
 */
public class Antenna extends JFrame {
    public Antenna() {
        initComponents();
    }

    /**
     * Builds the widgets and nested GroupLayouts and wires each slider and button to its handler.
     * pack then fixes the window size, and with it jPanel1's size, which the first start reads to
     * size the grids.
     */
    private void initComponents() {
        jPanel1 = new JPanel() {
            // The buffer is drawn as jPanel1's own content, so the repaint in step refreshes the
            // field view.
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                synchronized(Antenna.this) {
                    if(buffer!=null) g.drawImage(buffer,0,0,null);
                }
            }
        };
        jPanel4 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jSlider1 = new JSlider();
        jSlider2 = new JSlider();
        jPanel3 = new JPanel();
        jSlider3 = new JSlider();
        jSlider4 = new JSlider();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The first start uses half the panel's width as the grid width, so this preferred width
        // sets the column count. The vertical gap's preferred size is zero, so the panel's height
        // comes from the frame layout below.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 548, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "#1"));

        jLabel1.setText("Amp.: 0.5");
        jLabel1.setMaximumSize(new Dimension(63, 16));
        jLabel1.setMinimumSize(new Dimension(63, 16));
        jLabel1.setPreferredSize(new Dimension(63, 16));

        jLabel2.setText("Phase: 90");
        jLabel2.setMaximumSize(new Dimension(63, 16));
        jLabel2.setMinimumSize(new Dimension(63, 16));
        jLabel2.setPreferredSize(new Dimension(63, 16));
        jLabel2.setSize(new Dimension(63, 16));

        // Amplitude of the upper side source is value/32, so 0..64 covers 0 to 2 and the starting
        // 16 is 0.5.
        jSlider1.setMajorTickSpacing(16);
        jSlider1.setMaximum(64);
        jSlider1.setMinorTickSpacing(8);
        jSlider1.setPaintTicks(true);
        jSlider1.setValue(16);
        jSlider1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider1StateChanged(evt);
            }
        });

        // Phase of the upper source in 64ths of a cycle, with -32..32 spanning -180 to 180
        // degrees; the starting 16 reads as 90 degrees and becomes phase1 48, as traced in
        // jSlider2StateChanged.
        jSlider2.setMajorTickSpacing(16);
        jSlider2.setMaximum(32);
        jSlider2.setMinimum(-32);
        jSlider2.setMinorTickSpacing(8);
        jSlider2.setPaintTicks(true);
        jSlider2.setValue(16);
        jSlider2.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider2StateChanged(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))))
                            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(jSlider2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSlider1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSlider2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "#2"));

        jSlider3.setMajorTickSpacing(16);
        jSlider3.setMaximum(64);
        jSlider3.setMinorTickSpacing(8);
        jSlider3.setPaintTicks(true);
        jSlider3.setValue(16);
        jSlider3.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider3StateChanged(evt);
            }
        });

        jSlider4.setMajorTickSpacing(16);
        jSlider4.setMaximum(32);
        jSlider4.setMinimum(-32);
        jSlider4.setMinorTickSpacing(8);
        jSlider4.setPaintTicks(true);
        // -16 reads as -90 degrees and matches the field's starting phase2 of 16.
        jSlider4.setValue(-16);
        jSlider4.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jSlider4StateChanged(evt);
            }
        });

        jLabel3.setText("Amp.: 0.5");
        jLabel3.setMaximumSize(new Dimension(63, 16));
        jLabel3.setMinimumSize(new Dimension(63, 16));
        jLabel3.setPreferredSize(new Dimension(63, 16));
        jLabel3.setSize(new Dimension(63, 16));

        jLabel4.setText("Phase: -90");
        jLabel4.setMaximumSize(new Dimension(63, 16));
        jLabel4.setMinimumSize(new Dimension(63, 16));
        jLabel4.setPreferredSize(new Dimension(63, 16));
        jLabel4.setSize(new Dimension(63, 16));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE)
                    .addComponent(jLabel4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSlider3, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(jSlider4, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(3, 3, 3)
                .addComponent(jSlider3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSlider4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        jButton1.setText("start");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("pause");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("step");
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(jButton2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton3, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
            .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(86, 86, 86))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(39, 39, 39)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jButton1)
                .addGap(18, 18, 18)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(jButton2)
            .addComponent(jButton3))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, 174, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(98, 98, 98))))
        );

        pack();
    }

    /**
     * While running, the slider is pushed back to the current amplitude, so changes only land
     * while stopped; rounding 32*amp1 recovers the slider step, e.g. 0.5 gives 16.
     */
    private void jSlider1StateChanged(ChangeEvent evt) {
        if(running) jSlider1.setValue((int)(32.*amp1+0.5));
        else {
            amp1 = jSlider1.getValue()/32.;
            jLabel1.setText("amp.: "+amp1);
        }
    }

    private void jSlider2StateChanged(ChangeEvent evt) {
        // Inverse of the mapping below: phase1 48 gives (-48+96)%64-32 = 16, and phase1 0 gives 0,
        // so the slider returns to the value that produced the current phase.
        if(running) jSlider2.setValue((-phase1+96)%64-32);
        else {
            // Slider value v gives a delay of -v steps, labelled -360*(-v)/64 degrees. For example
            // v=16 gives -16 and the label 90.0, and the wrap below makes it 48: a delay of three
            // quarters of a cycle, which matches a lead of one quarter once the source is running.
            phase1 = -jSlider2.getValue();
            jLabel2.setText("phase: "+(-360*phase1/64.));
            // The +64 keeps the remainder non-negative, because Java's % keeps the sign of the
            // dividend; eField uses phase1 as a start delay in steps.
            phase1 = (phase1+64)%64;
        }
    }

    /**
     * Same locking and mapping as jSlider1, for the lower source.
     */
    private void jSlider3StateChanged(ChangeEvent evt) {
        if(running) jSlider3.setValue((int)(32*amp2+.5));
        else {
            amp2 = jSlider3.getValue()/32.;
            jLabel3.setText("amp.:  "+amp2);
        }
    }

    private void jSlider4StateChanged(ChangeEvent evt) {
        if(running) jSlider4.setValue((-phase2+96)%64-32);
        else {
            // Same mapping as jSlider2, for the lower source: slider -16 gives phase2 16 and the
            // label -90.0.
            phase2 = -jSlider4.getValue();
            jLabel4.setText("phase: "+ -360*phase2/64.);
            phase2 = (phase2+64)%64;
        }
    }

    /**
     * The first press sizes e, hx and hy to half the panel in each direction, with one cell per
     * 2x2 pixel block, and creates a panel-sized image. Later presses reuse them, so resizing the
     * window afterwards does not change the grid. Starting zeroes the fields and makes a fresh
     * Timer, since a cancelled java.util.Timer cannot schedule again.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        if(e==null) {
            initParam(jPanel1.getWidth()/2,jPanel1.getHeight()/2);
            buffer = createImage(jPanel1.getWidth(),jPanel1.getHeight());
            g = buffer.getGraphics();
        }
        running = !running;
        if(running) {
            jButton1.setText("end");
            initField();
            timer = new Timer();
            // The first step fires at once, then every delay ms on the Timer's own thread, not the
            // Swing event thread, so step, initField and jPanel1's copy of the buffer share the
            // frame's lock.
            timer.schedule(new LocalTimer(this),0,delay);
        } else {
            // timer is null here only if running was never true; pause keeps its value across stop
            // and start.
            if(timer!=null) {
                jButton1.setText("start");
                timer.cancel();
            }
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        // The timer task checks this flag on every tick, so pausing keeps the timer firing but
        // skips step.
        pause = !pause;
        jButton2.setText(pause? "cont" : "pause");
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        // Runs one step on the event thread; step's lock stops it from overlapping a timer tick
        // already in progress.
        if(running && pause) step();
    }

    public static void main(String args[]) {
        // Nimbus is tried first; any failure is logged and the default look and feel stays.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Antenna.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Antenna.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Antenna.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Antenna.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The window is built and shown on the Swing event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Antenna().setVisible(true);
            }
        });
    }

    /**
     * Paints cell e[x][y] as a 2x2 block at pixel (2x, 2y), so cell indices and panel pixels
     * differ by a factor of two. After 320 steps, five 64-step cycles, the analytic pattern is
     * drawn over the field.
     */
    private void sketch() {
        if(buffer!=null) {
            for(int x=0 ; x<e.length ; x++) {
                for(int y=0 ; y<e[x].length ; y++) {
                    setColor(g,e[x][y]);
                    g.fillRect(2*x,2*y,2,2);
                }
            }
            if(time>320) drawPattern(g);
        }
    }
    
    /**
     * Draws a polar plot whose radius at each angle is r0 times the magnitude of a sum of phasors:
     * 1 for the centre, amp1 and amp2 for the side sources. It uses |1+a*e^(iA)+b*e^(iB)|^2 =
     * (1+a+b)^2 - 4a*sin^2(A/2) - 4b*sin^2(B/2) - 4ab*sin^2((A-B)/2). So f0 is the squared sum of
     * amplitudes and each sine term subtracts the loss from one phase difference.
     */
    private void drawPattern(Graphics g) {
        g.setColor(Color.BLACK);
        int xCenter = jPanel1.getWidth()/2;
        int yCenter = jPanel1.getHeight()/2;
        double pi4 = Math.PI/4.;
        // r0 is a quarter of the smaller half-dimension; r reaches at most r0*(1+amp1+amp2), e.g.
        // 3*r0 with both amplitudes at 1.
        double r0 = .25 * (xCenter>yCenter ? yCenter : xCenter);
        double f0 = Math.pow(1+amp1+amp2,2);
        // s = -1 is the sine of -90 degrees; y = yCenter - r then gives the starting point
        // straight above the centre on screen, where the loop's first segment begins.
        double s = -1;

        // Phases converted from 64ths of a cycle to quarter cycles, so pi4*p1 is the source's half
        // phase angle; phase1 48 gives p1 = 3. The +s and -s terms add the path offset with
        // opposite sign for the sources on opposite sides.
        double p1 = 4*phase1/64.;
        double p2 = 4*phase2/64.;
        double r = r0 * Math.sqrt(f0 - 4*(amp1 * Math.pow(Math.sin(pi4*(p1+s)),2) 
                                        + amp2 * Math.pow(Math.sin(pi4*(p2-s)),2)
                                        + amp1 * amp2 * Math.pow(Math.sin(pi4*(p1-p2+2*s)),2)));
        int y = yCenter - (int)(r+0.5);
        int x2 = xCenter;
        int x1 = xCenter;
        // Sweeps the angle from -88 to 90 degrees in 2-degree steps, joining each point to the
        // previous one. x1 traces the right half at xCenter + r*cos, and x2 mirrors it to the
        // left, because r depends only on sin of the angle.
        for(int n=-88 ; n<=90 ; n+=2) {
            int x11 = x1;
            int x21 = x2;
            int y1 = y;
            
            s = Math.sin(n * Math.PI/180);
            double c = Math.cos(n * Math.PI/180);
            r = r0 * Math.sqrt(f0 - 4*(amp1 * Math.pow(Math.sin(pi4*(p1+s)),2) 
                                      + amp2 * Math.pow(Math.sin(pi4*(p2-s)),2)
                                      + amp1 * amp2 * Math.pow(Math.sin(pi4*(p1-p2+2*s)),2)));
            y = yCenter + (int)(r * s + 0.5);
            x1 = (int)(r * c + 0.5);
            x2 = xCenter - x1;
            x1 += xCenter;
            
            g.drawLine(x11,y1,x1,y);
            g.drawLine(x21,y1,x2,y);
        }
    }
    
    /**
     * Određuje boju za vrijednost polja.
     * @param   g   grafički kontekst
     * @param   x   vrijednost polja u točki
     */
    private void setColor(Graphics g, double x) {
        // Positive values fade from white to red and negative ones from white to cyan. After
        // doubling, the positive branch scales by 512 and the negative by 256, so a field
        // saturates near 0.25 on the positive side but near -0.5 on the negative. For example, 0.1
        // gives (255,153,153) and -0.1 gives (204,255,255).
        int t,red,green,blue;
        
        x *= 2;
        if(x>=0) {
            t = Math.min((int)(x * 512 + 0.5),255);
            red = 255;
            blue = green = 255 - t;
        } else {
            t = Math.min((int)(0.5 - x * 256),255);
            blue = green = 255;
            red = 255 - t;
        }
        g.setColor(new Color(red,green,blue));
    }
    
    /*
     * Inicijalizira polja i parametre simulacije.
     */
    private void initParam(int xsize, int ysize) {
        // With d = 0.5 this is 0.5/1.5 = 1/3, the coefficient used by the two-pass edge update in
        // hField.
        t = (1-d)/(1+d);                // = 0.33;
        
        // The grids are staggered: e[x][y] lies between hx[x][y] and hx[x][y+1] and between
        // hy[x][y] and hy[x+1][y]. That is why hx has one extra row and hy one extra column.
        e = new double[xsize][ysize];
        hx = new double[xsize][ysize+1];
        hy = new double[xsize+1][ysize];
        delay = 50;
    }
    
    /**
     * Zeroes all three grids and the step count, so each start begins from rest and the pattern
     * overlay waits another 320 steps. The lock keeps it from interleaving with a timer step. The
     * image is not cleared, but the first step repaints every cell.
     */
    public synchronized void initField() {
        time = 0;
        for(int x=0 ; x<e.length ; x++) {
            for(int y=0 ; y<e[x].length ; y++) {
                e[x][y] = 0;
            }
        }
        for(int x=0 ; x<hx.length ; x++) {
            for(int y=0 ; y<hx[x].length ; y++) {
                hx[x][y] = 0;
            }
        }
        for(int x=0 ; x<hy.length ; x++) {
            for(int y=0 ; y<hy[x].length ; y++) {
                hy[x][y] = 0;
            }
        }
    }
    
    /*
     * Povećava vrijeme, računa E i H polje te ponovno crta prikaz.
     */
    public synchronized void step() {
        // Order matters: E uses the H from the previous step, and H then uses the new E, so the
        // two grids leapfrog. sketch must follow both so the image shows a finished step, and
        // repaint only queues a redraw that copies the image later under the same lock.
        time++;
        eField();
        hField();
        sketch();
        repaint();
    }
    
    /*
     * Računa E vrijednosti iz odgovarajućih H vrijednosti i dodaje doprinos izvora.
     */
    private void eField() {
        // Each E cell changes by d times the circulation of the four H values around it; reading
        // hy[x+1] and hx[x][y+1] relies on the extra column and row.
        for(int x=0 ; x<e.length ; x++) {
            for(int y=0 ; y<e[x].length ; y++) {
                e[x][y] = e[x][y] + d * 
                        (hy[x+1][y] - hy[x][y] - hx[x][y+1] + hx[x][y]);
            }
        }
        // Sources are added to the updated field rather than replacing it, so waves pass through
        // the source cells. The side sources sit dist cells above and below the midpoint, which
        // needs a grid height of at least 17 cells to stay in range.
        int xsource = e.length/2;
        int ysource = e[0].length/2;
        
        e[xsource][ysource] += Math.sin(2*Math.PI * time / cycle);
        
        // A side source stays off until time passes its phase, then follows the sine delayed by
        // that many steps. For example, phase1 48 starts it at time 49 with sin(2*pi*1/64); the %
        // cycle leaves the sine's value unchanged.
        if(time>phase1) {
            e[xsource][ysource-dist]
                    += amp1 * Math.sin(2*Math.PI * ((time-phase1) % cycle)/cycle);
        }
        if(time>phase2) {
            e[xsource][ysource+dist]
                    += amp2 * Math.sin(2*Math.PI * ((time-phase2) % cycle)/cycle);
        }
    }
    
    private void hField() {
        // Needs at least two cells in each direction, because the edge updates read index 1 and
        // size-1.
        int xsize = e.length;
        int ysize = e[0].length;

            //apsorpcijski rubni uvjet (ABC) na rubovima rastera
        for(int x=0 ; x<xsize ; x++) {
            // Edges are updated in two halves around the interior pass: this half uses the
            // neighbour's old value and the later half its new value. Together they give new edge
            // = old neighbour + t*(old edge - new neighbour); moving either half across the
            // interior pass changes that formula.
            hx[x][0] = t * hx[x][0] + hx[x][1];
            hx[x][ysize] = t * hx[x][ysize] + hx[x][ysize - 1];
        }
        for(int y=0 ; y<ysize ; y++) {
            hy[0][y] = t * hy[0][y] + hy[1][y];
            hy[xsize][y] = t * hy[xsize][y] + hy[xsize - 1][y];
        }
            //računa vrijednosti unutar rastera
        for(int x=0 ; x<xsize ; x++) {
            // Interior rows 1..ysize-1 only; rows 0 and ysize are the edges handled before and
            // after this pass.
            for(int y=1 ; y<ysize ; y++) {
                hx[x][y] -= d * (e[x][y] - e[x][y-1]);
            }
        }
        // Interior columns 1..xsize-1 only; columns 0 and xsize are the edges.
        for(int x=1 ; x<xsize ; x++) {
            for(int y=0 ; y<ysize ; y++) {
                hy[x][y] -= d * (e[x-1][y] - e[x][y]);
            }
        }
            //dovršava rubni uvjet na granicama rastera
        for(int x=0 ; x<xsize ; x++) {
            // Second half of the edge update, using the fresh neighbours. With t = 1/3, old edge
            // 0.3, old neighbour 0.2 and new neighbour 0.15, the first half gives 0.1+0.2 = 0.3
            // and this half gives 0.3-0.05 = 0.25.
            hx[x][0] -= t * hx[x][1];
            hx[x][ysize] -= t * hx[x][ysize - 1];
        }
        for(int y=0 ; y<ysize ; y++) {
            hy[0][y] -= t * hy[1][y];
            hy[xsize][y] -= t * hy[xsize - 1][y];
        }
    }
    
    /**
     * Runs on the Timer's thread. p is the frame that scheduled it, so p.step takes the same lock
     * as the panel's painting.
     */
    class LocalTimer extends TimerTask {
        Antenna p;
        
        LocalTimer(Antenna p) {
            this.p = p;
        }
        
        public void run() {
            if (!pause) p.step();
        }
    }
    
    /**
     * Read and written only by handlers on the event thread; the timer thread reads pause instead,
     * which is why that flag is volatile.
     */
    boolean running = false;
    volatile boolean pause = false;
    /**
     * Counted in grid cells, so on screen the side sources sit 16 pixels from the centre.
     */
    int dist = 8;                               //razmak bočnih izvora od središnjeg
    /**
     * initParam sets this to 50 again on the first start; it is read only when a Timer is
     * scheduled, so a change applies from the next start.
     */
    int delay = 50;                             //ms između koraka
    Timer timer;
    /**
     * Created on the first start; sketch draws into it through g, and jPanel1 copies it under the
     * frame's lock.
     */
    Image buffer;
    Graphics g;
    
    double amp1 = .5;
    double amp2 = .5;
    /**
     * Phases are delays in steps of the 64-step cycle, kept in 0..63; 48 and 16 match the sliders'
     * starting 90 and -90 degrees.
     */
    int phase1 = 48;
    int phase2 = 16;
    
    public double e[][], hx[][], hy[][];         // polja
    private double t;                           // koeficijent apsorpcijskog ruba
    /**
     * Update coefficient for both E and H; initParam also derives t from it, so changing d changes
     * the edge absorption too.
     */
    private double d = 0.5;
    /**
     * Steps since the last start; drives the source sines and the 320-step wait before the pattern
     * is drawn.
     */
    public int time;
    /**
     * Steps per source period, and also the unit of the phase fields and sliders.
     */
    private static final int cycle = 64;
    
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JSlider jSlider1;
    private JSlider jSlider2;
    private JSlider jSlider3;
    private JSlider jSlider4;
    
}
