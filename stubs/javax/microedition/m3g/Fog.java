// Stand-in for the JSR-184 renderer (no registry serves it): fog (only used as a type here).
package javax.microedition.m3g;

public class Fog extends Object3D {
}
