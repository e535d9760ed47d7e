/*
 * Stand-in for the outside toolkit: a small 2D structure painter of the stand-in's own. It draws
 * bonds as lines (double and triple bonds as parallel lines), the symbols of non-carbon, charged and
 * lone atoms, an arrow between the reactants and the products of a reaction, and the checker marks
 * of a document as discs in their colors under the atoms. The model coordinates (the 2D points of
 * the CDK atoms) are scaled and centred on the screen area given by setScreen.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

public class MolPainter {

    /** Pixels per model unit (Angstrom) until setScale is called */
    private static final double DEFAULT_SCALE = 28;

    /** maxScale never enlarges beyond this, so that small structures are not blown up */
    private static final double MAX_SCALE = 60;

    /** Model units kept free around the structure by maxScale */
    private static final double MARGIN = 1.5;

    private static final double ATOM_SIZE = 0.5;

    private final MolPainterCommon common;

    /** Model bounds of the structure (atoms and reaction arrow) given to setBoundsFor */
    private Rectangle2D bounds = new Rectangle2D.Double();

    private double scale = DEFAULT_SCALE;

    private Dimension screen = new Dimension();

    public MolPainter(MolPainterCommon common) {
        this.common = common;
    }

    public MolPainterCommon getCommon() {
        return common;
    }

    public void setBoundsFor(MDocument document) {
        Molecule mol = document.getPrimaryMolecule();
        bounds = box(parts(mol, true, true));
        Line2D arrow = arrow(mol);
        if (bounds == null) {
            bounds = arrow == null ? new Rectangle2D.Double() : arrow.getBounds2D();
        } else if (arrow != null) {
            bounds.add(arrow.getBounds2D());
        }
    }

    /** @return the drawing area set by setScreen, a new rectangle each time */
    public Rectangle getBounds() {
        return new Rectangle(0, 0, screen.width, screen.height);
    }

    public Color getBackground() {
        return Color.WHITE;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    /** @return the scale at which the structure (with a margin) fits into the size */
    public double maxScale(Dimension size) {
        double w = size.width / (bounds.getWidth() + 2 * MARGIN);
        double h = size.height / (bounds.getHeight() + 2 * MARGIN);
        return Math.max(0, Math.min(MAX_SCALE, Math.min(w, h)));
    }

    public void setScreen(Dimension screen) {
        this.screen = new Dimension(screen);
    }

    /** Converts model coordinates to screen coordinates in place. */
    public void calcGP(DPoint3 p) {
        Point2D s = toScreen(new Point2d(p.x, p.y));
        p.x = s.getX();
        p.y = s.getY();
    }

    public double getAtomSize() {
        return ATOM_SIZE;
    }

    /** Draws the structure of the document with its checker marks at the current scale and screen. */
    public void paintDocument(Graphics2D g, MDocument document) {
        Molecule mol = document.getPrimaryMolecule();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double r = ATOM_SIZE * scale / 1.54;
        for (MDocument.CheckerMark mark : document.getCheckerMarks()) {
            g.setColor(mark.getColor());
            for (MolAtom atom : mark.getAtoms()) {
                Point2D p = toScreen(atom.getCdkAtom().getPoint2d());
                g.fill(new Ellipse2D.Double(p.getX() - r, p.getY() - r, 2 * r, 2 * r));
            }
        }
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke((float) Math.max(1, scale / 28)));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 1).deriveFont((float) (scale / 2)));
        FontMetrics fm = g.getFontMetrics();
        for (IAtomContainer c : parts(mol, true, true)) {
            for (IBond b : c.bonds()) {
                paintBond(g, c, b, fm.getAscent() * 0.6);
            }
            for (IAtom a : c.atoms()) {
                paintLabel(g, c, a, fm);
            }
        }
        Line2D arrow = arrow(mol);
        if (arrow != null) {
            Point2D p1 = toScreen(new Point2d(arrow.getX1(), arrow.getY1()));
            Point2D p2 = toScreen(new Point2d(arrow.getX2(), arrow.getY2()));
            double h = scale / 5;
            g.draw(new Line2D.Double(p1, new Point2D.Double(p2.getX() - h, p2.getY())));
            Path2D head = new Path2D.Double();
            head.moveTo(p2.getX(), p2.getY());
            head.lineTo(p2.getX() - 2 * h, p2.getY() - h);
            head.lineTo(p2.getX() - 2 * h, p2.getY() + h);
            head.closePath();
            g.fill(head);
        }
    }

    private Point2D toScreen(Point2d p) {
        return new Point2D.Double(screen.width / 2.0 + (p.x - bounds.getCenterX()) * scale,
                screen.height / 2.0 - (p.y - bounds.getCenterY()) * scale);
    }

    /** @return the drawn containers: the molecule itself, or the chosen sides of a reaction */
    private static List<IAtomContainer> parts(Molecule mol, boolean reactants, boolean products) {
        List<IAtomContainer> list = new ArrayList<IAtomContainer>();
        if (mol instanceof RxnMolecule) {
            RxnMolecule rxn = (RxnMolecule) mol;
            for (int i = 0; reactants && i < rxn.getReactantCount(); i++) {
                list.add(rxn.getReactant(i).getAtomContainer());
            }
            for (int i = 0; products && i < rxn.getProductCount(); i++) {
                list.add(rxn.getProduct(i).getAtomContainer());
            }
        } else {
            list.add(mol.getAtomContainer());
        }
        return list;
    }

    /** @return the model bounds of the atoms, null if there are none */
    private static Rectangle2D box(List<IAtomContainer> containers) {
        Rectangle2D box = null;
        for (IAtomContainer c : containers) {
            for (IAtom a : c.atoms()) {
                Point2d p = a.getPoint2d();
                if (box == null) {
                    box = new Rectangle2D.Double(p.x, p.y, 0, 0);
                } else {
                    box.add(p.x, p.y);
                }
            }
        }
        return box;
    }

    /** @return the reaction arrow in model coordinates (from the reactants to the products), null for a molecule */
    private static Line2D arrow(Molecule mol) {
        if (!(mol instanceof RxnMolecule)) {
            return null;
        }
        Rectangle2D r = box(parts(mol, true, false));
        Rectangle2D p = box(parts(mol, false, true));
        double x1 = r != null ? r.getMaxX() : p != null ? p.getMinX() - 4 : -2;
        double x2 = p != null ? p.getMinX() : x1 + 4;
        Rectangle2D all = box(parts(mol, true, true));
        double y = all == null ? 0 : all.getCenterY();
        return new Line2D.Double(x1 + 1, y, x2 - 1, y);
    }

    private void paintBond(Graphics2D g, IAtomContainer c, IBond b, double gap) {
        Point2D p1 = toScreen(b.getBegin().getPoint2d());
        Point2D p2 = toScreen(b.getEnd().getPoint2d());
        double len = p1.distance(p2);
        double s1 = label(c, b.getBegin()) == null ? 0 : gap;
        double s2 = label(c, b.getEnd()) == null ? 0 : gap;
        if (s1 + s2 >= len) {
            return;
        }
        double ux = (p2.getX() - p1.getX()) / len, uy = (p2.getY() - p1.getY()) / len;
        double ax = p1.getX() + ux * s1, ay = p1.getY() + uy * s1;
        double bx = p2.getX() - ux * s2, by = p2.getY() - uy * s2;
        // normal of the bond, the distance of parallel lines
        double nx = -uy * scale / 6, ny = ux * scale / 6;
        int order = b.getOrder() == null ? 1 : Math.max(1, b.getOrder().numeric());
        if (order == 2) {
            // the second line goes to the side where the neighbours (a ring) are, or both lines are centred
            double side = 0;
            for (IAtom end : b.atoms()) {
                for (IAtom n : c.getConnectedAtomsList(end)) {
                    if (!b.contains(n)) {
                        Point2D q = toScreen(n.getPoint2d());
                        side += Math.signum(ux * (q.getY() - p1.getY()) - uy * (q.getX() - p1.getX()));
                    }
                }
            }
            if (side == 0) {
                g.draw(new Line2D.Double(ax + nx / 2, ay + ny / 2, bx + nx / 2, by + ny / 2));
                g.draw(new Line2D.Double(ax - nx / 2, ay - ny / 2, bx - nx / 2, by - ny / 2));
            } else {
                double k = Math.signum(side), t = len / 7;
                g.draw(new Line2D.Double(ax, ay, bx, by));
                g.draw(new Line2D.Double(p1.getX() + ux * Math.max(s1, t) + k * nx, p1.getY() + uy * Math.max(s1, t) + k * ny,
                        p2.getX() - ux * Math.max(s2, t) + k * nx, p2.getY() - uy * Math.max(s2, t) + k * ny));
            }
        } else {
            g.draw(new Line2D.Double(ax, ay, bx, by));
            if (order >= 3) {
                g.draw(new Line2D.Double(ax + nx, ay + ny, bx + nx, by + ny));
                g.draw(new Line2D.Double(ax - nx, ay - ny, bx - nx, by - ny));
            }
        }
    }

    /** @return the shown symbol of the atom, null for a carbon of the skeleton */
    private static String label(IAtomContainer c, IAtom a) {
        int q = a.getFormalCharge() == null ? 0 : a.getFormalCharge();
        if ("C".equals(a.getSymbol()) && q == 0 && c.getConnectedBondsCount(a) > 0) {
            return null;
        }
        return a.getSymbol() == null ? "?" : a.getSymbol();
    }

    /** Draws the symbol centred on the atom, the hydrogens away from the bonds and the charge after them. */
    private void paintLabel(Graphics2D g, IAtomContainer c, IAtom a, FontMetrics fm) {
        String symbol = label(c, a);
        if (symbol == null) {
            return;
        }
        int h = a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount();
        int q = a.getFormalCharge() == null ? 0 : a.getFormalCharge();
        String hs = h == 0 ? "" : h == 1 ? "H" : "H" + h;
        String qs = q == 0 ? "" : (Math.abs(q) > 1 ? Math.abs(q) : "") + (q > 0 ? "+" : "-");
        double dx = 0;
        for (IAtom n : c.getConnectedAtomsList(a)) {
            dx += n.getPoint2d().x - a.getPoint2d().x;
        }
        Point2D p = toScreen(a.getPoint2d());
        int w = fm.stringWidth(symbol);
        float x = (float) (p.getX() - w / 2.0);
        float y = (float) (p.getY() + (fm.getAscent() - fm.getDescent()) / 2.0);
        g.drawString(symbol, x, y);
        g.drawString(hs, dx > 0 ? x - fm.stringWidth(hs) : x + w, y);
        g.drawString(qs, dx > 0 ? x + w : x + w + fm.stringWidth(hs), y - fm.getAscent() / 2f);
    }
}
