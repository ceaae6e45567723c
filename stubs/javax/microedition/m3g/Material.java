// Stand-in for the JSR-184 renderer (no registry serves it): material (only used as a type here).
package javax.microedition.m3g;

public class Material extends Object3D {
}
