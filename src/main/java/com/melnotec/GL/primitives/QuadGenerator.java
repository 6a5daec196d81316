package com.melnotec.GL.primitives;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Generates 300 Quads, centered at the origin with two triangles
 * per each quad. X and Y positions are generated randomly in the space
 * between origin - {@code mSpaceWidth / 2} and origin + {@code mSpaceWidth / 2}.
 */

public class QuadGenerator {

  /** How many bytes per float. */
  public final int mBytesPerFloat = 4;

  /** The data for the quad to be generated. */
  public FloatBuffer mQuadVertices;
  public FloatBuffer mQuadColors;
  public FloatBuffer mQuadPositions;
  public FloatBuffer mQuadTextureCoordinates;

  private final int mQuadBufferCapacity;
  private final int mQuadTextureCoordinatesCapacity;
  
  /** Number of quads for generation. */
  public final int mNumberOfQuads = 300;

  /** Initialize the buffers. */
  public QuadGenerator() {

    // Positions are built first because the position buffer is sized from them: 300 quads × 4
    // floats = 1200 floats.
    float[] positions = generateQuadPositions();
    mQuadVertices = ByteBuffer
        .allocateDirect(
            12 * mBytesPerFloat).order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    // The 12 floats exactly fill the 12-float allocation; adding values without enlarging it makes
    // put throw BufferOverflowException.
    mQuadVertices.put(new float[] { -1.0f, -1.0f, 0.0f, 1.0f,
                                   -1.0f, 0.0f, -1.0f, 1.0f,
                                   0.0f, 1.0f, 1.0f, 0.0f });
    // The put advanced the position to the end; rewinding makes readers start at the first float
    // instead of seeing nothing remaining.
    mQuadVertices.position(0);

    mQuadColors = ByteBuffer
        .allocateDirect(
            16 * mBytesPerFloat).order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    mQuadColors.put(new float[] { 1.0f, 0.0f, 0.0f, 1.0f,
                                 0.0f, 1.0f, 0.0f, 1.0f,
                                 0.0f, 1.0f, 0.0f, 1.0f,
                                 0.0f, 0.0f, 1.0f, 1.0f });
    mQuadColors.position(0);

    mQuadTextureCoordinates = ByteBuffer
        .allocateDirect(8 * mBytesPerFloat).order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    mQuadTextureCoordinates.put(new float[] { 0.0f, 1.0f, 1.0f,
                                             1.0f, 0.0f, 0.0f,
                                             1.0f, 0.0f });
    mQuadTextureCoordinates.position(0);

    mQuadPositions = ByteBuffer.allocateDirect(
        positions.length * mBytesPerFloat).order(ByteOrder.nativeOrder())
        .asFloatBuffer();
    mQuadPositions.put(positions);
    mQuadPositions.position(0);

    // Capacity counts floats, not bytes: 1200 for 300 quads.
    mQuadBufferCapacity = mQuadPositions.capacity();
    mQuadTextureCoordinatesCapacity = mQuadTextureCoordinates.capacity();
  }

  /** How big is the space in which the quads positions will be randomly generated? */
  private final int mSpaceWidth = 6;
  /** Offset that centers the X and Y positions around the origin */
  private final int mDistanceToTheBorder = 3;
  /** Where generation of Z starts */
  private final float mDistanceToTheViewer = -10.f;
  /** Extent of the Z range */
  private final int mDistanceRange = 20;

  /**
   * Generate the positions of the quads
   * 
   * @return an array with the positions
   */
  private float[] generateQuadPositions() {

    // Each quad takes four floats: x, y, z and a fourth that is always 0.
    float[] positions = new float[mNumberOfQuads * 4];
    Random r = new Random();
    for (int i = 0; i < mNumberOfQuads; ++i) {
      // X and Y fall in [-3, 3): -3 + r × 6, e.g. r = 0.5 gives 0.
      positions[i * 4] = -1 * mDistanceToTheBorder + r.nextFloat() * mSpaceWidth;
      positions[i * 4 + 1] = -1 * mDistanceToTheBorder + r.nextFloat() * mSpaceWidth;
      // Z falls in [-10, 10): -10 + r × 20.
      positions[i * 4 + 2] = mDistanceToTheViewer + r.nextFloat() * mDistanceRange;
      positions[i * 4 + 3] = 0.0f;
    }
    return positions;
  }

  public int getPositionsCapacity() {
    return mQuadBufferCapacity;
  }

  int getTextureCoordCapacity() {
    return mQuadTextureCoordinatesCapacity;
  }

  public void releaseBuffers() {
    // A zero limit leaves no remaining elements for anyone still holding the buffer after the
    // field is cleared.
    mQuadVertices.limit(0);
    mQuadVertices = null;
    mQuadColors.limit(0);
    mQuadColors = null;
    mQuadTextureCoordinates.limit(0);
    mQuadTextureCoordinates = null;
    mQuadPositions.limit(0);
    mQuadPositions = null;

  }
}
