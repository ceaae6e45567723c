// Stand-in for the JSR-184 renderer (no registry serves it): base of index buffers.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
