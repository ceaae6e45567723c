// Stand-in for the JSR-184 renderer (no registry serves it): per-vertex integer components (8 or 16 bit).
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    int vertexCount, componentCount, componentSize;
    short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException();
        }
        this.vertexCount = numVertices;
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        this.values = new short[numVertices * numComponents];
    }

    /**
     * Fills arrays of either component size, while JSR-184 rejects the short[] form for 8-bit
     * arrays.
     */
    public void set(int firstVertex, int numVertices, short[] values) {
        System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
    }
}
