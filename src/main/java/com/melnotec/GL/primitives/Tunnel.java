/*
 * Builds a closed, randomly jittered loop tunnel for OpenGL ES 2.0 and uploads its mesh to GPU
 * buffers. The constructor runs init, which makes a Catmull-Rom spline from random control points
 * placed around a circle. It can also copy the spline points and tangent line segments into direct
 * buffers. It then places a rotated circular cross-section at every spline point. Positions,
 * inward normals, texture coordinates, colors and an index list linking the rings go into five GL
 * buffers, whose names are kept in the public index fields. Since GLES20 calls run during
 * construction, a GL context must be current on the constructing thread.
 */
package com.melnotec.GL.primitives;

import android.opengl.GLES20;

import com.melnotec.GL.utils.MatrixUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

public class Tunnel {
    /**
     * Spline points as flat x, y, z triples; one tunnel ring is built per triple.
     */
    private double[]       splinePoints;
    /**
     * Tangents from the spline factory, laid out like splinePoints with one triple per spline
     * point.
     */
    private double[]       tangents;
    /**
     * Ring-major vertex positions: side s of ring r starts at (r * M_CS_SIDES + s) * 3.
     */
    private float[]        tunnelVertices;
    /**
     * Filled by calcUV: u is indexed by contour vertex and v by ring.
     */
    private float[]        uText;
    private float[]        vText;

    private FloatBuffer    mTunnelPositions;
    private FloatBuffer    mNormalPositions;
    private FloatBuffer mSplinePositions;
    private FloatBuffer    mTangentsPositions;
    private FloatBuffer    mVertexColors;
    private FloatBuffer    mTextureCoordinates;
    private ShortBuffer    mTunnelIndices;

    /**
     * GL buffer names, assigned at the end of BuildTunnelVertices.
     */
    public  int            mPositionsBufferIdx;
    public int mNormalsBufferIdx;
    public  int            mColorBufferIdx;
    private final int      mBytesPerFloat = 4;
    /**
     * Number of shorts in mTunnelIndices, which is the index count returned by getIndicesLength.
     */
    private       int      indicesSize    = 0;
    public  int            mTexCoordsBufferIdx;
    public  int            mIndexBufferIdx;
    private SplineFactory  splinefactory  = new SplineFactory();
    private final boolean M_holdTangents;
    private final boolean M_holdSplines;
    private final int M_CS_SIDES;       //!<The number of sides of the tunnel's cross-section
    private final int numberOfControlPoints;
    private final int numberOfParts;
    private final float SplineDispersionRadius;

    public Tunnel() {
        // Uses 36 control points, 20 sides per ring, numberOfParts 20 and a dispersion radius of
        // 7.4, and keeps no spline or tangent copies.
        this(36, 20, 20, 7.4f, false, false);
    }


    /**
     * The control-point count comes before the number of sides. All the work, including the GL
     * upload, happens in init.
     */
    public Tunnel(int numberOfControlPoints, int sides, int numberOfParts, float dispersionRadius,
                  boolean M_holdTangents, boolean M_holdSplines) {

        M_CS_SIDES = sides;
        this.M_holdTangents = M_holdTangents;
        this.M_holdSplines = M_holdSplines;
        this.numberOfControlPoints = numberOfControlPoints;
        this.numberOfParts = numberOfParts;
        SplineDispersionRadius = dispersionRadius;
        init();
    }

    private void BuildTunnelVertices() {

        // Holds three floats per vertex, M_CS_SIDES vertices per ring and one ring per spline
        // point; 400 spline points with 20 sides give 24000 floats.
        tunnelVertices = new float[((splinePoints.length / 3) * (M_CS_SIDES * 3))];

        CircleContour circleContour = new CircleContour(0.45f, M_CS_SIDES);

        Contour.PContour[] tmpvertices = circleContour.getVertices();
        float[][] mColors = circleContour.GetContourColors();

        // u repeats 30 times around the ring and v 60 times along the whole tunnel.
        calcUV(30.0f, 60.0f, circleContour);

        float[] rot = new float[3];
        float ux, uy, uz, x, y, z;
        float[] tangent = new float[3];
        float[] D = new float[3];
        float coso, sino, oneminuscoso;
        float Xpon, Ypon, Zpon;

        for (int j = 0; j < splinePoints.length; j += 3) {
            float angle;

            for (int i = 0; i < 3; i++) {
                tangent[i] = (float) tangents[j + i];
            }
            D[0] = 0;
            D[1] = 0;
            D[2] = 1;

            // D is already unit length, but the tangent must be normalized so that the dot product
            // is a valid cosine for acos.
            MatrixUtils.normalize(D);
            MatrixUtils.normalize(tangent);
            float cosAngle = MatrixUtils.dot(D, tangent);
            // Clamps rounding error so that acos never receives a value just outside [-1, 1],
            // which would return NaN.
            if (cosAngle > 1) cosAngle = 1;
            if (cosAngle < -1) cosAngle = -1;
            angle = (float) Math.acos(cosAngle);
            // rotation axis between the z axis and the tangent
            MatrixUtils.cross(D, tangent, rot);
            MatrixUtils.normalize(rot);

            ux = rot[0];
            uy = rot[1];
            uz = rot[2];

            Xpon = (float) splinePoints[j];
            Ypon = (float) splinePoints[j + 1];
            Zpon = (float) splinePoints[j + 2];

            // Write offset of this ring's first vertex; each following vertex adds 3.
            int index = (j / 3) * M_CS_SIDES * 3;

            coso = (float) Math.cos(angle);
            sino = (float) Math.sin(angle);

            oneminuscoso = (1 - coso);

            // Rotates each contour vertex by angle about the axis rot through the origin, which
            // turns the z axis onto the tangent, then translates it to the spline point. The 0.0f
            // terms are the axis point's coordinates, which are zero here.
            for (int i = 0; i < circleContour.getNbrVertices(); i++) {

                x = tmpvertices[i].x;
                y = tmpvertices[i].y;
                z = tmpvertices[i].z;

                //x'
                tunnelVertices[index] = ((uy * uy + uz * uz) * 0.0f
                        - (0.0f * uy + 0.0f * uz - ux * x - uy * y - uz * z) * ux) * (oneminuscoso) + x * coso
                        + (-0.0f * uy + 0.0f * uz - uz * y + uy * z) * (sino) + Xpon;

                //y'
                tunnelVertices[index + 1] = ((ux * ux + uz * uz) * 0.0f
                        - (0.0f * ux + 0.0f * uz - ux * x - uy * y - uz * z) * uy) * (oneminuscoso) + y * coso
                        + (0.0f * ux - 0.0f * uz + uz * x - ux * z) * (sino) + Ypon;

                //z'
                tunnelVertices[index + 2] = (0.0f * (ux * ux + uy * uy)
                        - (0.0f * ux + 0.0f * uy - ux * x - uy * y - uz * z) * uz) * (oneminuscoso) + z * coso
                        + (-0.0f * ux + 0.0f * uy - x * uy + y * ux) * (sino) + Zpon;

                // The normal is the spline point minus the vertex, so it points inward toward the
                // tunnel's center line and is not normalized. It is written in the same vertex
                // order as the positions.
                float subpart1 = (float) (splinePoints[j] - tunnelVertices[index]);
                float subpart2 = (float) (splinePoints[j + 1] - tunnelVertices[index + 1]);
                float subpart3 = (float) (splinePoints[j + 2] - tunnelVertices[index + 2]);

                mNormalPositions.put((subpart1));
                mNormalPositions.put((subpart2));
                mNormalPositions.put((subpart3));
                mTextureCoordinates.put(uText[i]);
                mTextureCoordinates.put(vText[j / 3]);
                // Each contour vertex keeps its own color on every ring, using four floats per
                // vertex to match the mVertexColors allocation.
                mVertexColors.put(mColors[i]);
                index += 3;
            }
        }

        mTunnelPositions.put(tunnelVertices);

        mTunnelPositions.position(0);
        mNormalPositions.position(0);
        mTextureCoordinates.position(0);

        // Each ring i adds M_CS_SIDES pairs (vertex k of ring i, vertex k of ring i + 1), then a
        // seam pair, then one repeated index. That is 2 * (M_CS_SIDES + 1) + 1 indices per ring;
        // with 20 sides it comes to 43.
        int paths = (splinePoints.length / 3);
        int sizepaths = M_CS_SIDES + 1;
        int pip = paths * 2 * sizepaths + paths;
        indicesSize = pip;
        // Indices are shorts, so the vertex count paths * M_CS_SIDES must stay at most 32767 for
        // the casts to keep their values.
        mTunnelIndices = ByteBuffer.allocateDirect(pip * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

        for (int i = 0; i < paths; i++) {
            for (int k = 0; k < sizepaths; k++) {

                // When k == M_CS_SIDES, (i - 1) * M_CS_SIDES + k equals i * M_CS_SIDES. That is
                // vertex 0 of ring i, and it is paired with vertex 0 of ring i + 1 to close the
                // seam.
                if (k == M_CS_SIDES) {
                    // close the ring
                    mTunnelIndices.put((short) ((((i - 1) * M_CS_SIDES) + k) % (paths * M_CS_SIDES)))
                            .put((short) (((i * M_CS_SIDES) + k) % (paths * M_CS_SIDES)));
                } else {
                    // The modulo wraps ring index paths back to ring 0, so the last ring joins the
                    // first and the tunnel forms a closed loop.
                    mTunnelIndices.put((short) (((i * M_CS_SIDES) + k) % (paths * M_CS_SIDES)))
                            .put((short) ((((i + 1) * M_CS_SIDES) + k) % (paths * M_CS_SIDES)));
                }
            }

            // Repeats vertex 0 of the next ring after each ring's pairs, joining consecutive ring
            // bands within one index list.
            mTunnelIndices.put((short) (((i + 1) * M_CS_SIDES) % (paths * M_CS_SIDES)));

        }

        mTunnelIndices.position(0);
        mVertexColors.position(0);

        // Creates four array buffers (positions, normals, texture coordinates, colors) and one
        // element buffer. Each upload sends capacity times 4 bytes per float or 2 per short, so
        // every buffer must be full and at position 0 first.
        final int buffers[] = new int[4];
        GLES20.glGenBuffers(4, buffers, 0);

        final int indexBuffers[] = new int[1];
        GLES20.glGenBuffers(1, indexBuffers, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mTunnelPositions.capacity() * 4, mTunnelPositions, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mNormalPositions.capacity() * 4, mNormalPositions, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mTextureCoordinates.capacity() * 4, mTextureCoordinates, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[3]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mVertexColors.capacity() * 4, mVertexColors, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffers[0]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mTunnelIndices.capacity() * 2, mTunnelIndices, GLES20.GL_STATIC_DRAW);

        // Unbinds both targets so that later GL calls cannot modify these buffers.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        mPositionsBufferIdx = buffers[0];
        mNormalsBufferIdx = buffers[1];
        mTexCoordsBufferIdx = buffers[2];
        mColorBufferIdx = buffers[3];
        mIndexBufferIdx = indexBuffers[0];

    }

    /**
     * u steps by repeatsU / (vertices + 1) and wraps into [0, 1); with 20 vertices and 30 repeats
     * the step is about 1.4286, giving 0, 0.4286, 0.857 and so on. v is not wrapped and rises by
     * repeatV / rings per ring; for example, 60 repeats over 400 rings gives 0.15 per ring.
     */
    private void calcUV(float repeatsU, float repeatV, CircleContour circleContour) {
        uText = new float[circleContour.getNbrVertices() + 1];
        double increment = repeatsU / uText.length;
        for (int i = 0; i < uText.length; i++) {
            uText[i] = (float) (i * increment) % 1.0f;
        }

        vText = new float[splinePoints.length / 3];
        increment = repeatV / (splinePoints.length / 3.0f);
        for (int i = 0; i < splinePoints.length / 3; i++) {
            vText[i] = (float) (i * increment);
        }
    }

    private void createSplinePoints() {
        // Has slots 0 to numberOfControlPoints; the extra slot lets the last point repeat an early
        // one.
        double[] controlPoints = new double[(numberOfControlPoints + 1) * 3];

        // The generator is unseeded, so each Tunnel gets a different shape.
        Random fRand = new Random();

        float Rad = SplineDispersionRadius;
        // i advances by 3 per control point, hence the division by 3
        float delta = (float) (6.28 / numberOfControlPoints / 3.0);

        // Control point c gets angle c * 6.28 / numberOfControlPoints, which places the points on
        // a circle of radius Rad. x is jittered by [-0.3, 0.5) and y by [-0.5, 0.3), and z makes
        // three up-and-down waves per loop.
        for (int i = 0; i <= numberOfControlPoints * 3; i += 3) {
            float angle = i * delta;
            controlPoints[i] = fRand.nextFloat() * 0.8 - 0.3f + Math.cos(angle) * Rad;
            controlPoints[i + 1] = fRand.nextFloat() * 0.8 - 0.5 + Math.sin(angle) * Rad;
            controlPoints[i + 2] = Rad * 0.5 * Math.sin(angle * 3.0f);
        }

        // Wraps the loop for the closed spline: point 0 takes point n-2, point n takes point 2 and
        // point n-1 takes point 1, so the ends repeat their neighbors across the join. These
        // indices require at least 2 control points.
        controlPoints[0] = controlPoints[(numberOfControlPoints - 2) * 3];
        controlPoints[1] = controlPoints[(numberOfControlPoints - 2) * 3 + 1];
        controlPoints[2] = controlPoints[(numberOfControlPoints - 2) * 3 + 2];
        controlPoints[numberOfControlPoints * 3] = controlPoints[6];
        controlPoints[numberOfControlPoints * 3 + 1] = controlPoints[7];
        controlPoints[numberOfControlPoints * 3 + 2] = controlPoints[8];
        controlPoints[(numberOfControlPoints - 1) * 3] = controlPoints[3];
        controlPoints[(numberOfControlPoints - 1) * 3 + 1] = controlPoints[4];
        controlPoints[(numberOfControlPoints - 1) * 3 + 2] = controlPoints[5];

        // createTangents reads the tangents from this same factory afterwards.
        splinePoints = splinefactory.createClosedCatmullRom2(controlPoints, numberOfParts);

    }

    private void createTangents() {
        // Skips the last spline point. Each remaining point gives a 6-float segment from the point
        // to point + 1.5 * tangent, which exactly fills the (length - 3) * 2 floats allocated in
        // init.
        int tangenLength = splinePoints.length - 3;

        tangents = splinefactory.getTangents();

        if (M_holdTangents) {
            for (int i = 0; i < tangenLength; i += 3) {
                mTangentsPositions.put((float) splinePoints[i]).put((float) splinePoints[i + 1]).put((float) splinePoints[i + 2]).put((float) (splinePoints[i] + tangents[i] * 1.5)).put((float) (splinePoints[i + 1] + tangents[i + 1] * 1.5)).put((float) (splinePoints[i + 2] + tangents[i + 2] * 1.5));
            }

            mTangentsPositions.position(0);
        }
    }

    private void init() {

        // The order matters: the spline must exist before the buffers can be sized, and the
        // tangents must be fetched before BuildTunnelVertices reads them.
        createSplinePoints();

        if (M_holdSplines) {
            mSplinePositions = ByteBuffer.allocateDirect(splinePoints.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

            for (int i = 0; i < splinePoints.length; i += 3) {
                mSplinePositions.put((float) splinePoints[i]).put((float) splinePoints[i + 1]).put((float) splinePoints[i + 2]);
            }
            mSplinePositions.position(0);
        }

        if (M_holdTangents) {
            mTangentsPositions = ByteBuffer.allocateDirect((splinePoints.length - 3) * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        createTangents();

        // Per-vertex buffers hold rings * M_CS_SIDES vertices at 3, 2, 3 and 4 floats each, with 4
        // bytes per float.
        mTunnelPositions = ByteBuffer.allocateDirect(((splinePoints.length / 3) * M_CS_SIDES) * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoordinates = ByteBuffer.allocateDirect(((splinePoints.length / 3) * M_CS_SIDES) * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mNormalPositions = ByteBuffer.allocateDirect(((splinePoints.length / 3) * M_CS_SIDES) * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexColors = ByteBuffer.allocateDirect((((splinePoints.length / 3) * M_CS_SIDES * 4)) * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        BuildTunnelVertices();

    }

    public int getIndicesLength() {
        return indicesSize;
    }

    /**
     * Delegates to the factory using this tunnel's spline points; the results are written into the
     * caller's arrays.
     */
    public void getInterpolatedPoint(int[] anIndexArray, float anUVal, float[] outPosition, float[] outDirection) {
        splinefactory.getInterpolatedPoint(anIndexArray, splinePoints, anUVal, outPosition, outDirection);
    }

    /**
     * anIndex counts points, not doubles, so it is valid from 0 to getSplineLength() / 3 - 1.
     */
    public float[] getSplineAt(int anIndex) {
        return new float[]{(float) splinePoints[anIndex * 3], (float) splinePoints[anIndex * 3 + 1], (float) splinePoints[anIndex * 3 + 2]};
    }

    /**
     * Counts doubles, three per point, rather than points.
     */
    public int getSplineLength() {
        return splinePoints.length;
    }

    public float[] getTangentAt(int anIndex) {
        float[] tngt = new float[3];

        tngt[0] = (float) tangents[anIndex * 3];
        tngt[1] = (float) tangents[anIndex * 3 + 1];
        tngt[2] = (float) tangents[anIndex * 3 + 2];
        return tngt;
    }

    /**
     * Counts floats, three per vertex.
     */
    public int getVerticesLength() {
        return tunnelVertices.length;
    }

    public boolean isSplineArrayAvailable() {
        return M_holdSplines;
    }

    public boolean isTangentArrayAvailable() {
        return M_holdTangents;
    }

    /**
     * Sets buffer limits to zero and drops the references. The spline, tangent and vertex
     * accessors then throw NullPointerException, and because splinefactory becomes null, a second
     * call does too.
     */
    public void free() {

        if (mSplinePositions != null)
            mSplinePositions.limit(0);
        if (mTangentsPositions != null)
            mTangentsPositions.limit(0);
        if (mTunnelPositions != null)
            mTunnelPositions.limit(0);
        if (mNormalPositions != null)
            mNormalPositions.limit(0);
        if (mVertexColors != null)
            mVertexColors.limit(0);
        if (mTextureCoordinates != null)
            mTextureCoordinates.limit(0);
        if (mTunnelIndices != null)
            mTunnelIndices.limit(0);

        splinefactory.cleanUp();
        splinefactory = null;
        mTangentsPositions = null;
        mSplinePositions = null;
        mTunnelPositions = null;
        mNormalPositions = null;
        mVertexColors = null;
        mTextureCoordinates = null;
        mTunnelIndices = null;
        splinePoints = null;
        tangents = null;
        tunnelVertices = null;
        uText = null;
        vText = null;
    }

    public void dumpTunnel() {
    }

}
