import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.SkinnedMesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
	public static int viewX;
	public static int viewY;
	public static int halfWidth;
	public static int halfHeight;
	public static boolean[] deviceFlags = deviceFlagTable[0];
	private static byte[][] dataBlocks;
	public static int mode;
	public static final float[][] pointTable;
	public int state;
	public Graphics bufferGraphics = bufferImage.getGraphics();
	public Mesh activeMesh;
	public static final int[] lookupTable;
	public static Fog fog;
	public Mesh[] meshes;
	public static int counter;
	public Transform transform;
	public static final int[] indexTable;
	public static final int[] orderTable;
	public static SpriteFont imageLoader;
	public float[] floatParams;
	public int[] intParams;
	public static float[] scratchVec;
	public static float[] scratchVec2;
	public static float[] tempNormal;
	public static float[] tempOffset;
	public static float[] tempCross;
	public static float[] matrix;
	public static DataInputStream dataStream;
	public static float texOffsetU;
	public static float texOffsetV;
	public static final float[] texScaleBias;
	public static final float[] texBias;
	public static Mesh[] meshCache;
	public static int[] meshCacheIds;
	public static Texture2D[] meshTextures;
	public static Texture2D[] bumpTextures;
	public static int meshCount;
	public static Object3D[] loadedObjects;
	public static int loadedResourceId;
	public static Appearance appearance;
	public static Appearance appearance2;
	public static Texture2D[] overlayTextures;
	public static int[] imageIds;
	public static int imageCount;
	public static Image[] icons;
	public static int[] cachedImageIds;
	public static int cachedCount;
	public Camera camera = new Camera();
	public static Transform cameraTransform;
	public static Transform inverseCameraTransform;
	public float aspectRatio;
	public float depthRange;
	public float focalScale;
	public float[] cameraPos = new float[3];
	public static float[] scratchFloats;
	public static int[] scratchInts;
	public static float[] extraFloats;
	public int stepCount;

	// Distance along a ray to a sphere, 0 when already inside, 1E30F on a miss.
	public static final float raySphereDistance(float[] center, float[] origin, float[] direction, float radius,
			float otherRadius) {
		subtract(scratchVec, center, origin);
		float distSq = lengthSquared(scratchVec);
		float sum;
		float sumSq = (sum = radius + otherRadius) * sum;
		if (distSq < otherRadius) {
			return 0.0F;
		}
		float along;
		float disc;
		// along is the projection of the center offset onto direction; a negative discriminant
		// means the ray line passes farther than the combined radius from the center, so there is
		// no hit.
		if ((disc = (along = dot(scratchVec, direction)) * along - distSq + sumSq) < 0.0F) {
			return 1E30F;
		}
		// Nearer of the two roots; this assumes direction is unit length, since the quadratic
		// omits the direction's squared length.
		return along - sqrt(disc);
	}

	// Intersects two segments in the XZ plane; on a hit the two segment parameters go to result.
	public static final boolean intersectSegmentsXZ(float[] start1, float[] end1, float[] start2, float[] end2,
			float[] result) {
		// Both direction vectors have Y cleared so the cross product points along Y and only the
		// XZ components take part.
		subtract(scratchVec, end1, start1);
		subtract(scratchVec2, end2, start2);
		scratchVec[1] = 0.0F;
		scratchVec2[1] = 0.0F;
		cross(tempNormal, scratchVec, scratchVec2);
		float lenSq;
		// Parallel or degenerate segments give a near-zero cross product and are reported as no
		// hit rather than dividing by it.
		if ((lenSq = lengthSquared(tempNormal)) < 1e-05F) {
			return false;
		}
		subtract(tempOffset, start2, start1);
		cross(tempCross, tempOffset, scratchVec2);
		// param1 is the fraction along the first segment; both parameters must lie in [0, 1] for
		// the hit to fall inside both segments.
		float param1 = dot(tempCross, tempNormal) / lenSq;
		cross(tempCross, tempOffset, scratchVec);
		if (!(param1 > 1.0F) && !(param1 < 0.0F)) {
			float param2;
			if (!((param2 = dot(tempCross, tempNormal) / lenSq) > 1.0F) && !(param2 < 0.0F)) {
				result[0] = param1;
				result[1] = param2;
				return true;
			}
			return false;
		}
		return false;
	}

	public static final boolean rayHitsTriangle(float[] origin, float[] direction, float[] v0, float[] v1,
			float[] v2) {
		// With maxFactor 1 a hit counts only within one length of direction, so direction serves
		// as the whole segment from origin.
		if (rayTriangleDistance(origin, direction, v0, v1, v2, 1.0F, true) <= 1.0F) {
			return true;
		}
		return false;
	}

	// Ray parameter of the hit with a triangle, 1E30F on a miss.
	public static final float rayTriangleDistance(float[] origin, float[] direction, float[] v0, float[] v1,
			float[] v2, float maxFactor, boolean twoSided) {
		subtract(scratchVec, v1, v0);
		subtract(scratchVec2, v2, v1);
		cross(tempNormal, scratchVec, scratchVec2);
		float facing;
		// The winding v0, v1, v2 fixes the normal; a normal facing along the ray marks a back
		// face, which is flipped when twoSided and rejected otherwise.
		if (!((facing = dot(tempNormal, direction)) < 0.0F)) {
			if (!twoSided) {
				return 1E30F;
			}
			negate(tempNormal, tempNormal);
			facing = -facing;
		}
		float planeDot;
		float gap;
		// gap is the signed distance, scaled by the normal length, from origin to the plane; a
		// positive gap after the flip means the origin is behind the plane.
		if (!((gap = (planeDot = dot(tempNormal, v0)) - dot(tempNormal, origin)) <= 0.0F)) {
			return 1E30F;
		}
		// Both gap and facing are negative here, so this rejects hits beyond maxFactor times
		// direction; for example facing -2 and maxFactor 1 allow gap down to -2.
		if (!(gap >= facing * maxFactor)) {
			return 1E30F;
		}
		// t is the hit position in units of direction, so the plane point is origin + t *
		// direction.
		float t = gap / facing;
		scale(scratchVec, direction, t);
		add(scratchVec2, origin, scratchVec);
		// Project onto the plane where the normal's largest component is dropped
		float absX = Math.abs(tempNormal[0]);
		float absY = Math.abs(tempNormal[1]);
		float absZ = Math.abs(tempNormal[2]);
		float pointU;
		float edge1U;
		float edge2U;
		float pointV;
		float edge1V;
		float edge2V;
		// Dropping the axis of the largest normal component keeps the projected triangle as large
		// as possible, which keeps det away from zero.
		if (absX > absY) {
			if (absX > absZ) {
				pointU = scratchVec2[1] - v0[1];
				edge1U = v1[1] - v0[1];
				edge2U = v2[1] - v0[1];
				pointV = scratchVec2[2] - v0[2];
				edge1V = v1[2] - v0[2];
				edge2V = v2[2] - v0[2];
			} else {
				pointU = scratchVec2[0] - v0[0];
				edge1U = v1[0] - v0[0];
				edge2U = v2[0] - v0[0];
				pointV = scratchVec2[1] - v0[1];
				edge1V = v1[1] - v0[1];
				edge2V = v2[1] - v0[1];
			}
		} else if (absY > absZ) {
			pointU = scratchVec2[0] - v0[0];
			edge1U = v1[0] - v0[0];
			edge2U = v2[0] - v0[0];
			pointV = scratchVec2[2] - v0[2];
			edge1V = v1[2] - v0[2];
			edge2V = v2[2] - v0[2];
		} else {
			pointU = scratchVec2[0] - v0[0];
			edge1U = v1[0] - v0[0];
			edge2U = v2[0] - v0[0];
			pointV = scratchVec2[1] - v0[1];
			edge1V = v1[1] - v0[1];
			edge2V = v2[1] - v0[1];
		}
		float det;
		// A zero determinant means the projected triangle has no area.
		if ((det = edge1U * edge2V - edge1V * edge2U) == 0.0F) {
			return 1E30F;
		}
		float invDet = 1.0F / det;
		float weight1;
		// The three barycentric weights must all be non-negative for the point to lie inside or on
		// the triangle.
		if (!((weight1 = (pointU * edge2V - pointV * edge2U) * invDet) >= 0.0F)) {
			return 1E30F;
		}
		float weight2;
		if (!((weight2 = (edge1U * pointV - edge1V * pointU) * invDet) >= 0.0F)) {
			return 1E30F;
		}
		float weight0;
		if (!((weight0 = 1.0F - weight1 - weight2) >= 0.0F)) {
			return 1E30F;
		}
		return t;
	}

	// Replaces bounds (bounds[0] minimum, bounds[1] maximum) by the axis-aligned box around it after the transform.
	public static final void transformBounds(float[][] bounds, Transform transform) {
		// Transform.get fills a row-major 4x4 matrix, so indices 3, 7 and 11 are the translation
		// and indices 0..2, 4..6, 8..10 the rotation and scale terms.
		transform.get(matrix);
		set(scratchVec, matrix[3], matrix[7], matrix[11]);
		copy(scratchVec2, scratchVec);
		// For each matrix term the box corner that gives the smallest product feeds the new
		// minimum and the other the new maximum, which yields the tight enclosing box without
		// visiting all eight corners.
		if (matrix[0] > 0.0F) {
			scratchVec[0] += matrix[0] * bounds[0][0];
			scratchVec2[0] += matrix[0] * bounds[1][0];
		} else {
			scratchVec[0] += matrix[0] * bounds[1][0];
			scratchVec2[0] += matrix[0] * bounds[0][0];
		}
		if (matrix[1] > 0.0F) {
			scratchVec[1] += matrix[1] * bounds[0][0];
			scratchVec2[1] += matrix[1] * bounds[1][0];
		} else {
			scratchVec[1] += matrix[1] * bounds[1][0];
			scratchVec2[1] += matrix[1] * bounds[0][0];
		}
		if (matrix[2] > 0.0F) {
			scratchVec[2] += matrix[2] * bounds[0][0];
			scratchVec2[2] += matrix[2] * bounds[1][0];
		} else {
			scratchVec[2] += matrix[2] * bounds[1][0];
			scratchVec2[2] += matrix[2] * bounds[0][0];
		}
		if (matrix[4] > 0.0F) {
			scratchVec[0] += matrix[4] * bounds[0][1];
			scratchVec2[0] += matrix[4] * bounds[1][1];
		} else {
			scratchVec[0] += matrix[4] * bounds[1][1];
			scratchVec2[0] += matrix[4] * bounds[0][1];
		}
		if (matrix[5] > 0.0F) {
			scratchVec[1] += matrix[5] * bounds[0][1];
			scratchVec2[1] += matrix[5] * bounds[1][1];
		} else {
			scratchVec[1] += matrix[5] * bounds[1][1];
			scratchVec2[1] += matrix[5] * bounds[0][1];
		}
		if (matrix[6] > 0.0F) {
			scratchVec[2] += matrix[6] * bounds[0][1];
			scratchVec2[2] += matrix[6] * bounds[1][1];
		} else {
			scratchVec[2] += matrix[6] * bounds[1][1];
			scratchVec2[2] += matrix[6] * bounds[0][1];
		}
		if (matrix[8] > 0.0F) {
			scratchVec[0] += matrix[8] * bounds[0][2];
			scratchVec2[0] += matrix[8] * bounds[1][2];
		} else {
			scratchVec[0] += matrix[8] * bounds[1][2];
			scratchVec2[0] += matrix[8] * bounds[0][2];
		}
		if (matrix[9] > 0.0F) {
			scratchVec[1] += matrix[9] * bounds[0][2];
			scratchVec2[1] += matrix[9] * bounds[1][2];
		} else {
			scratchVec[1] += matrix[9] * bounds[1][2];
			scratchVec2[1] += matrix[9] * bounds[0][2];
		}
		if (matrix[10] > 0.0F) {
			scratchVec[2] += matrix[10] * bounds[0][2];
			scratchVec2[2] += matrix[10] * bounds[1][2];
		} else {
			scratchVec[2] += matrix[10] * bounds[1][2];
			scratchVec2[2] += matrix[10] * bounds[0][2];
		}
		// bounds is overwritten in place; the input box is lost after this call.
		copy(bounds[0], scratchVec);
		copy(bounds[1], scratchVec2);
	}

	// Slab test of a box moved by delta against another box; returns the entry fraction or 1E30F on a miss.
	public static final float sweepBoxes(float[][] moving, float[][] fixed, float[] delta) {
		// enter and exit start as the full sweep [0, 1]; each axis can only narrow the interval.
		float enter = 0.0F;
		float exit = 1.0F;
		// With no motion on an axis the boxes must already overlap on it, strictly, or they never
		// touch; touching faces count as a miss.
		if (delta[0] == 0.0F) {
			if (moving[0][0] >= fixed[1][0] || moving[1][0] <= fixed[0][0]) {
				return 1E30F;
			}
		} else {
			// near and far are the fractions of delta at which the boxes start and stop
			// overlapping on this axis; the swap handles negative delta.
			float inv = 1.0F / delta[0];
			float near = (moving[0][0] - fixed[1][0]) * inv;
			float far = (moving[1][0] - fixed[0][0]) * inv;
			if (near > far) {
				float swap = near;
				near = far;
				far = swap;
			}
			if (near > 0.0F) {
				enter = near;
			}
			if (far < 1.0F) {
				exit = far;
			}
			if (enter > exit) {
				return 1E30F;
			}
		}
		if (delta[1] == 0.0F) {
			if (moving[0][1] >= fixed[1][1] || moving[1][1] <= fixed[0][1]) {
				return 1E30F;
			}
		} else {
			float inv = 1.0F / delta[1];
			float near = (moving[0][1] - fixed[1][1]) * inv;
			float far = (moving[1][1] - fixed[0][1]) * inv;
			if (near > far) {
				float swap = near;
				near = far;
				far = swap;
			}
			if (near > enter) {
				enter = near;
			}
			if (far < exit) {
				exit = far;
			}
			if (enter > exit) {
				return 1E30F;
			}
		}
		if (delta[2] == 0.0F) {
			if (moving[0][2] >= fixed[1][2] || moving[1][2] <= fixed[0][2]) {
				return 1E30F;
			}
		} else {
			float inv = 1.0F / delta[2];
			float near = (moving[0][2] - fixed[1][2]) * inv;
			float far = (moving[1][2] - fixed[0][2]) * inv;
			if (near > far) {
				float swap = near;
				near = far;
				far = swap;
			}
			if (near > enter) {
				enter = near;
			}
			if (far < exit) {
				exit = far;
			}
			if (enter > exit) {
				return 1E30F;
			}
		}
		// 0 means the boxes already overlap at the start of the move.
		return enter;
	}

	// World point to screen coordinates; false when the point is behind the camera.
	public final boolean projectPoint(float[] out, float[] point) {
		transformPoint(out, inverseCameraTransform, point);
		// The camera looks down negative Z, so depth is negated to be positive in front of the
		// camera.
		out[2] = -out[2];
		if (out[2] < 0.0F) {
			return false;
		}
		// Perspective divide by depth then scaling to half the viewport; focalScale times
		// aspectRatio divides X so the horizontal and vertical fields match.
		out[0] = viewX + halfWidth + out[0] * halfWidth / out[2] / (focalScale * aspectRatio);
		// Screen Y grows downward, so the camera-space Y is subtracted.
		out[1] = viewY + halfHeight - out[1] * halfHeight / out[2] / focalScale;
		// Depth is returned as a fraction of depthRange rather than in world units.
		out[2] /= depthRange;
		return true;
	}

	// Screen coordinates at the given depth back to a world point.
	public final void unprojectPoint(float[] out, float screenX, float screenY, float depth) {
		float dx = viewX + halfWidth - screenX;
		float dy = viewY + halfHeight - screenY;
		set(out, -(dx * focalScale * aspectRatio * depth / halfWidth), dy * focalScale * depth / halfHeight, -depth);
		transformPoint(out, cameraTransform, out);
	}

	// Reads a length-prefixed resource; null when it cannot be read.
	public static final byte[] loadResource(int id) {
		byte[] data = null;
		try {
			// Called before every read; runs ahead of opening the stream.
			beforeResourceLoad();
			dataStream = new DataInputStream("".getClass()
					.getResourceAsStream(new StringBuffer().append("/res/").append(id).toString()));
			// The first four bytes hold the payload length in little-endian order; any failure is
			// swallowed and leaves the result null.
			data = new byte[readIntLE(dataStream)];
			// A single read call may return fewer bytes than asked, leaving the rest of the array
			// zero.
			dataStream.read(data);
			dataStream.close();
			dataStream = null;
		} catch (Exception e) {}
		return data;
	}

	public static final byte[] readResource(int id) {
		return loadResource(id);
	}

	public static final void closeDataStream() {
		if (dataStream != null) {
			try {
				dataStream.close();
				dataStream = null;
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	public static final int readIntLE(DataInputStream stream) throws Exception {
		// Assembles four bytes least significant first, unlike DataInputStream.readInt which is
		// big-endian.
		return stream.readByte() & 0xff | (stream.readByte() & 0xff) << 8 | (stream.readByte() & 0xff) << 16
				| (stream.readByte() & 0xff) << 24;
	}

	// Unlit, flat-shaded, back-culled, opaque (REPLACE) with nearest texture filtering.
	public static final void setupOpaqueMesh(Mesh mesh) {
		int submeshCount = mesh.getSubmeshCount();
		try {
			for (int i = 0; i < submeshCount; i++) {
				Appearance appearance;
				// Submeshes with no appearance, polygon mode or compositing mode are left
				// untouched.
				if ((appearance = mesh.getAppearance(i)) != null) {
					appearance.setMaterial(null);
					PolygonMode polygonMode;
					CompositingMode compositingMode;
					if ((polygonMode = appearance.getPolygonMode()) != null
							&& (compositingMode = appearance.getCompositingMode()) != null) {
						polygonMode.setLocalCameraLightingEnable(false);
						// 164 is SHADE_FLAT and 160 CULL_BACK; 208 and 210 set base-level, nearest
						// filtering and 228 is FUNC_REPLACE.
						polygonMode.setShading(164);
						polygonMode.setCulling(160);
						compositingMode.setBlending(68);
						compositingMode.setColorWriteEnable(true);
						compositingMode.setDepthTestEnable(true);
						compositingMode.setDepthWriteEnable(true);
						appearance.setPolygonMode(polygonMode);
						appearance.setCompositingMode(compositingMode);
						Texture2D texture;
						if ((texture = appearance.getTexture(0)) != null) {
							texture.setFiltering(208, 210);
							texture.setBlending(228);
							appearance.setTexture(0, texture);
						}
					}
				}
			}
			return;
		} catch (Exception e) {
			// Any exception stops setup partway, leaving earlier submeshes changed and later ones
			// not.
			return;
		}
	}

	// Like setupOpaqueMesh, but additive (ALPHA_ADD) without depth test or depth write.
	public static final void setupAdditiveMesh(Mesh mesh) {
		int submeshCount = mesh.getSubmeshCount();
		try {
			for (int i = 0; i < submeshCount; i++) {
				Appearance appearance;
				if ((appearance = mesh.getAppearance(i)) != null) {
					appearance.setMaterial(null);
					PolygonMode polygonMode;
					CompositingMode compositingMode;
					if ((polygonMode = appearance.getPolygonMode()) != null
							&& (compositingMode = appearance.getCompositingMode()) != null) {
						polygonMode.setLocalCameraLightingEnable(false);
						polygonMode.setShading(164);
						polygonMode.setCulling(160);
						compositingMode.setBlending(65);
						compositingMode.setColorWriteEnable(true);
						compositingMode.setDepthTestEnable(false);
						compositingMode.setDepthWriteEnable(false);
						Texture2D texture;
						if ((texture = appearance.getTexture(0)) != null) {
							texture.setFiltering(208, 210);
							texture.setBlending(228);
							appearance.setTexture(0, texture);
						}
					}
				}
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public static final void setPerspectiveCorrection(Mesh mesh, boolean enabled) {
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			Appearance appearance;
			PolygonMode polygonMode;
			if ((appearance = mesh.getAppearance(i)) != null && (polygonMode = appearance.getPolygonMode()) != null) {
				polygonMode.setPerspectiveCorrectionEnable(enabled);
			}
		}
	}

	// Moves the texture coordinate bias so that the texture is offset by (u, v), wrapped into [0, 1).
	public static final void scrollTexture(Mesh mesh, float u, float v) {
		float[] scaleBias = texScaleBias;
		VertexArray texCoords = mesh.getVertexBuffer().getTexCoords(0, scaleBias);
		float[] bias = texBias;
		// The new offset is applied relative to the last one stored in texOffsetU and texOffsetV,
		// so those statics are shared across every mesh scrolled.
		bias[0] = scaleBias[1] + u - texOffsetU;
		bias[1] = scaleBias[2] + v - texOffsetV;
		// Only negative results are wrapped; for example -0.25 becomes 0.75, while values above 1
		// are kept as they are.
		if (bias[0] < 0.0F) {
			bias[0] = bias[0] % 1.0F + 1.0F;
		}
		if (bias[1] < 0.0F) {
			bias[1] = bias[1] % 1.0F + 1.0F;
		}
		mesh.getVertexBuffer().setTexCoords(0, texCoords, scaleBias[0], bias);
		texOffsetU = u;
		texOffsetV = v;
	}

	public final void clearMeshCache() {
		// 130 is the fixed size of the mesh cache arrays that cacheMesh also checks.
		for (int i = 0; i < 130; i++) {
			meshCache[i] = null;
			meshCacheIds[i] = 0;
			meshTextures[i] = null;
			bumpTextures[i] = null;
		}
		meshCount = 0;
	}

	// Loads a mesh from a resource; userId 0 takes the first mesh found.
	public static final Mesh loadMesh(int resourceId, int userId) {
		try {
			Object3D[] objects;
			// Only the last loaded resource is kept, so alternating between two resources reloads
			// each time.
			if (resourceId == loadedResourceId) {
				objects = loadedObjects;
			} else {
				loadedObjects = objects = Loader.load(loadResource(resourceId), 0);
				loadedResourceId = resourceId;
			}
			Object3D found = null;
			if (userId == 0) {
				for (int i = 0; i < objects.length && (found = findMesh(objects[i])) == null; i++) {}
			} else {
				for (int i = 0; i < objects.length && (found = objects[i].find(userId)) == null; i++) {}
			}
			if (found == null) {
				return null;
			}
			Mesh mesh = (Mesh) found;
			// This one resource is given the additive setup; every other mesh is opaque.
			if (resourceId == 136) {
				setupAdditiveMesh(mesh);
			} else {
				setupOpaqueMesh(mesh);
			}
			// deviceFlags[0] chooses perspective correction for every loaded mesh.
			setPerspectiveCorrection(mesh, deviceFlags[0]);
			return mesh;
		} catch (Exception e) {
			return null;
		}
	}

	public static final Mesh getMesh(int resourceId, int userId) {
		for (int i = 0; i < meshCount; i++) {
			if (meshCacheIds[i] == resourceId) {
				// userId 0 returns any cached mesh from this resource.
				if (userId == 0) {
					return meshCache[i];
				}
				if (meshCache[i].getUserID() == userId) {
					return meshCache[i];
				}
			}
		}
		// On a miss the mesh is loaded and appended, even when loading returned null, and the last
		// slot is returned.
		cacheMesh(loadMesh(resourceId, userId), resourceId);
		return meshCache[meshCount - 1];
	}

	public static final void clearLoadedObjects() {
		loadedObjects = null;
		loadedResourceId = -1;
	}

	// Depth-first search for the first mesh below the given node.
	private static final Object3D findMesh(Object3D node) {
		// Meshes, skinned ones included, end the search; other nodes are searched through their
		// references in order.
		if (!(node instanceof SkinnedMesh) && !(node instanceof Mesh)) {
			int references;
			if ((references = node.getReferences(null)) > 0) {
				Object3D[] children = new Object3D[references];
				node.getReferences(children);
				for (int i = 0; i < references; i++) {
					Object3D result;
					if ((result = findMesh(children[i])) != null) {
						return result;
					}
				}
			}
			return null;
		}
		return node;
	}

	public static final void applyFogToMeshes() {
		for (int i = 0; i < meshCount; i++) {
			applyFog(meshCache[i]);
		}
	}

	public static final void applyFog(Mesh mesh) {
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			// Every submesh must have an appearance, or this throws.
			mesh.getAppearance(i).setFog(fog);
		}
	}

	public static final void setCulling(Mesh mesh, int culling) {
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			mesh.getAppearance(i).getPolygonMode().setCulling(culling);
		}
	}

	public static final void createColorAppearance() {
		PolygonMode mode = new PolygonMode();
		appearance = new Appearance();
		mode.setShading(164);
		appearance.setTexture(0, null);
		appearance.setPolygonMode(mode);
	}

	// Draws the mesh untextured in a single vertex color.
	public static final void setFlatColor(Mesh mesh, int color) {
		if (appearance == null) {
			createColorAppearance();
		}
		int submeshCount = mesh.getSubmeshCount();
		mesh.getVertexBuffer().setDefaultColor(color);
		for (int i = 0; i < submeshCount; i++) {
			// All submeshes share one appearance object, so changes to it affect every mesh set
			// this way.
			mesh.setAppearance(i, appearance);
		}
		setPerspectiveCorrection(mesh, false);
	}

	// Appearance that writes depth only, no color or alpha.
	public static final void createDepthOnlyAppearance() {
		appearance2 = new Appearance();
		CompositingMode mode = new CompositingMode();
		PolygonMode polygonMode = new PolygonMode();
		polygonMode.setShading(164);
		mode.setColorWriteEnable(false);
		mode.setAlphaWriteEnable(false);
		appearance2.setTexture(0, null);
		mode.setDepthTestEnable(true);
		mode.setDepthWriteEnable(true);
		appearance2.setCompositingMode(mode);
		appearance2.setPolygonMode(polygonMode);
	}

	public static final void setDepthOnly(Mesh mesh) {
		if (appearance2 == null) {
			createDepthOnlyAppearance();
		}
		int submeshCount = mesh.getSubmeshCount();
		for (int i = 0; i < submeshCount; i++) {
			mesh.setAppearance(i, appearance2);
		}
		setPerspectiveCorrection(mesh, false);
	}

	public static final void cacheMesh(Mesh mesh, int resourceId) {
		// A full cache drops the mesh silently.
		if (meshCount >= 130) {
			return;
		}
		meshCache[meshCount] = mesh;
		meshCacheIds[meshCount] = resourceId;
		meshCount++;
	}

	public final void clearTextureCache() {
		for (int i = 0; i < 50; i++) {
			overlayTextures[i] = null;
			imageIds[i] = 0;
		}
		imageCount = 0;
	}

	// 99 is Image2D.RGB
	public static final Texture2D getTexture(int id) {
		return getCachedTexture(id, 99);
	}

	public static final Texture2D getCachedTexture(int id, int format) {
		for (int i = 0; i < imageCount; i++) {
			if (imageIds[i] == id) {
				return overlayTextures[i];
			}
		}
		// Once 50 textures are cached, new ids return null without loading.
		if (imageCount >= 50) {
			return null;
		}
		// A failed load still takes a slot, and later requests for that id return the cached null.
		overlayTextures[imageCount] = createTexture(id, format);
		imageIds[imageCount] = id;
		imageCount++;
		return overlayTextures[imageCount - 1];
	}

	public static final Texture2D createTexture(int imageId, int format) {
		try {
			Image image = loadImage(imageId);
			Image2D image2D = new Image2D(format, image);
			Texture2D texture = new Texture2D(image2D);
			texture.setFiltering(208, 210);
			texture.setBlending(228);
			return texture;
		} catch (Exception e) {
			return null;
		}
	}

	public final void clearImageCache() {
		for (int i = 0; i < 50; i++) {
			icons[i] = null;
			cachedImageIds[i] = 0;
		}
		cachedCount = 0;
	}
}
