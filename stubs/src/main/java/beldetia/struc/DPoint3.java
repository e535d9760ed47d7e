/*
 * Stand-in for the outside toolkit: a mutable 3D point (model or screen coordinates).
 */
package beldetia.struc;

public class DPoint3 {

    public double x, y, z;

    public DPoint3() {
    }

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public DPoint3(DPoint3 p) {
        this(p.x, p.y, p.z);
    }
}
