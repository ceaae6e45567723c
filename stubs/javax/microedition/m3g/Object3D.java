// Stand-in for the JSR-184 renderer (no registry serves it): base of scene objects: user ID, references, find.
package javax.microedition.m3g;

public abstract class Object3D {
    int userID;

    Object3D[] refs() {
        return new Object3D[0];
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int id) {
        userID = id;
    }

    /**
     * Applies no animation and returns 0, while the JSR-184 animate updates animated properties.
     */
    public int animate(int time) {
        return 0;
    }

    public int getReferences(Object3D[] out) {
        Object3D[] r = refs();
        int n = 0;
        for (int i = 0; i < r.length; i++) {
            if (r[i] != null) {
                if (out != null) {
                    out[n] = r[i];
                }
                n++;
            }
        }
        return n;
    }

    public Object3D find(int id) {
        if (userID == id) {
            return this;
        }
        Object3D[] r = refs();
        for (int i = 0; i < r.length; i++) {
            Object3D f = r[i] == null ? null : r[i].find(id);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
