// Stand-in for the JSR-184 renderer (no registry serves it): reads uncompressed .m3g files holding meshes, their buffers and appearances.
package javax.microedition.m3g;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads only uncompressed sections and the header, Appearance, CompositingMode, PolygonMode,
 * TriangleStripArray, Mesh, VertexArray and VertexBuffer objects, while the JSR-184 Loader also
 * handles zlib-compressed sections, external references and the other object types of the format.
 */
public class Loader {
    private static final byte[] IDENTIFIER = {(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    private byte[] d;
    private int p;
    // Object index i of the file is objects[i]; 0 is null and 1 the header (kept as null).
    private final Vector objects = new Vector();
    private final Vector referenced = new Vector();

    private Loader() {
    }

    // Returns the root-level objects: those no other object of the file refers to.
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        Loader l = new Loader();
        try {
            return l.parse(data, offset);
        } catch (RuntimeException e) {
            throw new IOException(e.toString());
        }
    }

    private Object3D[] parse(byte[] data, int offset) throws IOException {
        d = data;
        p = offset;
        for (int i = 0; i < IDENTIFIER.length; i++) {
            if (d[p++] != IDENTIFIER[i]) {
                throw new IOException("not an M3G file");
            }
        }
        objects.addElement(null);
        while (p < d.length) {
            int start = p;
            int compression = u8();
            int total = u32();
            u32(); // uncompressed length
            int end = start + total - 4;
            if (compression != 0) {
                throw new IOException("compressed section");
            }
            int a = 1, b = 0;
            for (int i = start; i < end; i++) {
                a = (a + (d[i] & 0xFF)) % 65521;
                b = (b + a) % 65521;
            }
            while (p < end) {
                int type = u8();
                int length = u32();
                int next = p + length;
                objects.addElement(object(type));
                p = next;
            }
            if (u32() != (b << 16 | a)) {
                throw new IOException("bad checksum");
            }
        }
        Vector roots = new Vector();
        for (int i = 2; i < objects.size(); i++) {
            Object o = objects.elementAt(i);
            if (!referenced.contains(o)) {
                roots.addElement(o);
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private Object3D object(int type) throws IOException {
        switch (type) {
        case 0: // header
            if (u8() != 1 || u8() != 0) {
                throw new IOException("version");
            }
            return null;
        case 3: {
            Appearance o = new Appearance();
            object3D(o);
            // The layer is dropped here, where JSR-184 applies it with Appearance.setLayer.
            u8(); // layer
            o.setCompositingMode((CompositingMode) ref());
            o.setFog((Fog) ref());
            o.setPolygonMode((PolygonMode) ref());
            o.setMaterial((Material) ref());
            int n = u32();
            for (int i = 0; i < n; i++) {
                o.setTexture(i, (Texture2D) ref());
            }
            return o;
        }
        case 6: {
            CompositingMode o = new CompositingMode();
            object3D(o);
            o.setDepthTestEnable(bool());
            o.setDepthWriteEnable(bool());
            o.setColorWriteEnable(bool());
            o.setAlphaWriteEnable(bool());
            o.setBlending(u8());
            o.setAlphaThreshold(u8() / 255.0F);
            // Both depth offset values are dropped, while JSR-184 passes them to
            // CompositingMode.setDepthOffset.
            f32(); // depth offset factor
            f32(); // depth offset units
            return o;
        }
        case 8: {
            PolygonMode o = new PolygonMode();
            object3D(o);
            o.setCulling(u8());
            o.setShading(u8());
            o.setWinding(u8());
            o.setTwoSidedLightingEnable(bool());
            o.setLocalCameraLightingEnable(bool());
            o.setPerspectiveCorrectionEnable(bool());
            return o;
        }
        case 11: {
            int userID = object3DFields();
            int encoding = u8();
            int[] indices = null;
            int start = 0;
            if (encoding < 128) {
                start = encoding == 0 ? u32() : encoding == 1 ? u8() : u16();
            } else {
                indices = new int[u32()];
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = encoding == 128 ? u32() : encoding == 129 ? u8() : u16();
                }
            }
            int[] lengths = new int[u32()];
            int total = 0;
            for (int i = 0; i < lengths.length; i++) {
                total += lengths[i] = u32();
            }
            if (indices == null) {
                indices = new int[total];
                for (int i = 0; i < total; i++) {
                    indices[i] = start + i;
                }
            }
            TriangleStripArray o = new TriangleStripArray(indices, lengths);
            o.userID = userID;
            return o;
        }
        case 14: {
            int userID = object3DFields();
            // The node's transforms, rendering and picking flags, alpha factor and alignment are
            // read and dropped here, while the JSR-184 Loader sets them on the Mesh.
            transformable();
            bool(); // rendering enabled
            bool(); // picking enabled
            u8(); // alpha factor
            int scope = u32();
            if (bool()) { // alignment: z and y targets and references
                u8();
                u8();
                ref();
                ref();
            }
            VertexBuffer vb = (VertexBuffer) ref();
            int n = u32();
            IndexBuffer[] ib = new IndexBuffer[n];
            Appearance[] ap = new Appearance[n];
            for (int i = 0; i < n; i++) {
                ib[i] = (IndexBuffer) ref();
                ap[i] = (Appearance) ref();
            }
            Mesh o = new Mesh(vb, ib, ap);
            o.userID = userID;
            o.setScope(scope);
            return o;
        }
        case 20: {
            int userID = object3DFields();
            int size = u8(), count = u8(), encoding = u8(), vertices = u16();
            VertexArray o = new VertexArray(vertices, count, size);
            o.userID = userID;
            short[] v = o.values;
            for (int i = 0; i < v.length; i++) {
                v[i] = (short) (size == 1 ? (byte) u8() : u16());
                if (encoding == 1 && i >= count) {
                    v[i] += v[i - count];
                    if (size == 1) {
                        v[i] = (byte) v[i];
                    }
                }
            }
            return o;
        }
        case 21: {
            VertexBuffer o = new VertexBuffer();
            object3D(o);
            int rgba = u32(); // bytes R, G, B, A
            o.setDefaultColor((rgba & 0xFF) << 16 | (rgba & 0xFF00) | (rgba >>> 16 & 0xFF) | (rgba & 0xFF000000));
            VertexArray positions = (VertexArray) ref();
            float[] bias = {f32(), f32(), f32()};
            o.setPositions(positions, f32(), bias);
            // JSR-184 files may hold normals and vertex colors and the real Loader accepts them,
            // but this stub throws.
            if (ref() != null || ref() != null) {
                throw new IOException("normals and colors are not supported");
            }
            int n = u32();
            for (int i = 0; i < n; i++) {
                VertexArray tc = (VertexArray) ref();
                float[] tb = {f32(), f32(), f32()};
                o.setTexCoords(i, tc, f32(), tb);
            }
            return o;
        }
        default:
            throw new IOException("unsupported object type " + type);
        }
    }

    // Object3D fields: user ID, no animation tracks, user parameters skipped.
    private int object3DFields() throws IOException {
        int userID = u32();
        // The real Loader also loads animation tracks, but here any track count other than zero
        // throws.
        if (u32() != 0) {
            throw new IOException("animation tracks are not supported");
        }
        int n = u32();
        for (int i = 0; i < n; i++) {
            u32(); // parameter ID
            // Parameter values are skipped, whereas JSR-184 gathers them into a Hashtable set as
            // the object's user object.
            p += u32();
        }
        return userID;
    }

    private void object3D(Object3D o) throws IOException {
        o.userID = object3DFields();
    }

    // Transformable fields: component and general transforms, read and dropped.
    private void transformable() {
        if (bool()) {
            p += 40;
        }
        if (bool()) {
            p += 64;
        }
    }

    private Object3D ref() {
        int i = u32();
        Object3D o = i == 0 ? null : (Object3D) objects.elementAt(i);
        if (o != null) {
            referenced.addElement(o);
        }
        return o;
    }

    private int u8() {
        return d[p++] & 0xFF;
    }

    private int u16() {
        return u8() | u8() << 8;
    }

    private int u32() {
        return u16() | u16() << 16;
    }

    private boolean bool() {
        return u8() != 0;
    }

    private float f32() {
        return Float.intBitsToFloat(u32());
    }
}
