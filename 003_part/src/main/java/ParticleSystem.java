/*
 * Keeps thirty flakes as parallel x and y arrays in buffer pixels. start() scatters them over the
 * screen, and draw() both moves and paints them, so flakes move only while drawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Falling flakes drawn over the race: each frame every flake sinks and drifts, and one that leaves
 * the buffer comes back in at the top.
 */
public class ParticleSystem {

    public boolean started;
    private Image image;
    private int[] x = new int[30];
    private int[] y = new int[30];
    private Random random = new Random();

    public ParticleSystem(String imageName) {
        try {
            image = Image.createImage(imageName);
        } catch (Exception e) {
            System.out.println("particles " + e);
        }
    }

    public void start() {
        for (int i = 0; i < x.length; i++) {
            x[i] = Math.abs(random.nextInt()) % GameState.screenWidth;
            y[i] = Math.abs(random.nextInt()) % GameState.screenHeight;
        }
        started = true;
    }

    public void draw(Graphics g) {
        if (!started || image == null) {
            return;
        }
        for (int i = 0; i < x.length; i++) {
            // Index mod 3 gives falls of 2, 3 or 4 pixels a frame.
            y[i] += 2 + i % 3;
            // Java's remainder keeps the dividend's sign, so this adds -1, 0 or 1.
            x[i] += random.nextInt() % 2;
            if (y[i] > GameState.screenHeight) {
                // One image height above the top, so the flake slides in from outside the buffer.
                y[i] = -image.getHeight();
                x[i] = Math.abs(random.nextInt()) % GameState.screenWidth;
            }
            g.drawImage(image, x[i], y[i], Graphics.LEFT | Graphics.TOP);
        }
    }
}
