// Stand-in for the JSR-184 renderer (no registry serves it): positions and texture coordinates with scale and bias, and a default color.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    VertexArray positions;
    float positionScale = 1.0F;
    float[] positionBias = new float[3];
    VertexArray[] texCoords = new VertexArray[2];
    float[] texScale = new float[2];
    float[][] texBias = new float[2][3];
    int defaultColor = 0xFFFFFFFF;

    Object3D[] refs() {
        return new Object3D[] {positions, texCoords[0], texCoords[1]};
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        // Nothing here checks that positions has 3 components or that its vertex count matches the
        // texture arrays, both of which JSR-184 enforces.
        this.positions = positions;
        positionScale = scale;
        for (int i = 0; i < 3; i++) {
            positionBias[i] = bias == null ? 0.0F : bias[i];
        }
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        this.texCoords[index] = texCoords;
        texScale[index] = scale;
        int n = texCoords == null ? 0 : texCoords.componentCount;
        for (int i = 0; i < 3; i++) {
            texBias[index][i] = bias == null || i >= n ? 0.0F : bias[i];
        }
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        VertexArray tc = texCoords[index];
        if (tc != null && scaleBias != null) {
            scaleBias[0] = texScale[index];
            for (int i = 0; i < tc.componentCount; i++) {
                scaleBias[i + 1] = texBias[index][i];
            }
        }
        return tc;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }
}
