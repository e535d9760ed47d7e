/*
 * Stand-in for the outside toolkit: a bond type the callers only use as the element type of checker mark arrays.
 */
package beldetia.struc;

public class MolBond {
}
