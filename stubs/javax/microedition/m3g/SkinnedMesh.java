// Stand-in for the JSR-184 renderer (no registry serves it): a skinned mesh (only used as a type here).
package javax.microedition.m3g;

public class SkinnedMesh extends Mesh {
    SkinnedMesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
        super(vertices, submeshes, appearances);
    }
}
