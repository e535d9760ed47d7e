/*
 * Stand-in for the outside toolkit's menu framework: a configurer is applied to every action of a
 * GUIModule (the ones that exist when it is added and the ones created later).
 */
package beldetia.marvin.uif.module;

public interface Configurer {

    void configure(Object action);
}
