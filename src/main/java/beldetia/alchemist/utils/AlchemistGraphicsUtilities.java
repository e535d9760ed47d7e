/*
 * Holds shared colors and strokes for custom painting, plus static helpers that snapshot a
 * component under a translucent white wash, average a color to grey, and draw centered multi-line
 * text. The helpers share no state beyond these constants, and each one disposes the Graphics it
 * creates.
 */
package beldetia.alchemist.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 
 * Constants and Utility functions used by several Alchemist classes.
 * 
 * 
 */
@Deprecated
public class AlchemistGraphicsUtilities {
    public final static Color ALCHEMIST_TOOLTIP_BGR = new Color(255, 250, 180);
    public final static Color ALCHEMIST_ORANGE = new Color(253, 182, 64);
    public final static Color ALCHEMIST_GRAY = new Color(192, 192, 192);
    public final static Color ALCHEMIST_SIDEBAR_BGR_GRADIENT1 = new Color(36,
            130, 156);
    public final static Color ALCHEMIST_SIDEBAR_BGR_GRADIENT2 = new Color(60,
            146, 169);

    // define strokes for the dashed and the dotted lines
    private final static float[] DASH1 = { 5.0f };
    private final static float[] DOT1 = { 1.0f };

    /**
     * A one-element dash array means dashes and gaps are equal: 5 pixels on and 5 off here, and 1
     * on and 1 off for the dotted stroke.
     */
    public final static BasicStroke DASHED_STROKE = new BasicStroke(1.0f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, DASH1, 0.0f);
    public final static BasicStroke DOTTED_STROKE = new BasicStroke(1.0f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, DOT1, 0.0f);
    public final static BasicStroke NORMAL_STROKE = new BasicStroke();

    /**
     * Creates a disabled version of the component graphics.
     * 
     * @param component
     * @return Buffered image.
     */
    public static BufferedImage createDisabledImage(Component component) {
        // Math.max keeps each side at least 1, because BufferedImage rejects zero sizes; a
        // component not yet laid out (0x0) gets a 1x1 image.
        BufferedImage image = new BufferedImage(
                Math.max(1, component.getWidth()),
                Math.max(1, component.getHeight()),
                BufferedImage.TYPE_3BYTE_BGR);
        Graphics g2 = image.getGraphics();
        component.paint(g2);

        // An alpha of 150/255 lays about 59% white over the painted pixels, which gives the faded
        // look.
        g2.setColor(new Color(255, 255, 255, 150));
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.dispose();
        return image;
    }

    /**
     * Converts given color to to its greyscale equivalent.
     * 
     * @param color
     * @return Color
     */
    public static Color greyscale(Color color) {
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        // This is a plain mean with truncating integer division, e.g. (253,182,64) gives 499/3 =
        // 166; the result is opaque, so any alpha is dropped.
        int c = (r + g + b) / 3;
        return new Color(c, c, c);
    }

    /**
     * Renderes message on component.
     * 
     * @param g
     * @param message
     * @param color
     * @param componentWidth
     * @param componentHeight
     */
    public static void renderMessageOnComponent(Graphics g, String message, Color color, int componentWidth, int componentHeight) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(color);

        String[] text = message.split("\n");
        // The line height is measured on the whole message, with a 5 px gap added between lines.
        float height = g2.getFontMetrics(g2.getFont()).getLineMetrics(message, g2).getHeight() + 5;
        // This centers the block vertically; the extra two-thirds of a line moves the first
        // baseline down. For example, height 100, 2 lines and a line height of 20 give 30 + 13.3 =
        // 43.3.
        float top = (componentHeight - text.length * height) / 2 + 2 * height / 3;
        for (int i = 0; i < text.length; i++) {
            // The division is done in integers before the float assignment, so left is always a
            // whole pixel.
            float left = ((componentWidth - g2.getFontMetrics(g2.getFont()).stringWidth(text[i])) / 2);
            g2.drawString(text[i], left, top + i * height);
        }
        g2.dispose();
    }
}
