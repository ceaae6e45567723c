// Stand-in for the JSR-184 renderer (no registry serves it): the rendering attributes of a submesh.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    CompositingMode compositingMode;
    PolygonMode polygonMode;
    Fog fog;
    Material material;
    /**
     * This stub has exactly two texture units, whereas JSR-184 devices report their own count,
     * which may differ.
     */
    Texture2D[] textures = new Texture2D[2];

    Object3D[] refs() {
        return new Object3D[] {compositingMode, fog, polygonMode, material, textures[0], textures[1]};
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode mode) {
        compositingMode = mode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode mode) {
        polygonMode = mode;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
