/*
 * Builds a torus around the Z axis as arrays of positions, unit normals, RGBA colors, texture
 * coordinates and short indices, all filled once by init() from the constructor. Vertices are laid
 * out ring by ring, one ring per cross-section angle with mSides points each and no duplicated
 * seam vertex. The indices form one long triangle strip that wraps back to the first ring.
 * dumpTorus logs the arrays one vertex per line, and free drops them.
 */
package com.melnotec.GL.primitives;

import android.util.Log;

public class Torus {

  public float [] vertices;                       
  public float [] normals;   
  public short [] indices;
  public float [] colors;
  public float [] textureCoords;
  private final short mSides;                            // Segments around the main ring
  private final short mcs_sides;                         // Segments around the cross-section
  private final float mRadius;                          // Overall Torus Radius
  private final float mcs_radius;                       // Cross-section Radius
  
  /**
   * Torus
   *
   * create a torus with default dimensions
   */  
  public Torus() {
    // Defaults: 40 segments around the main ring, 20 around the cross-section, ring radius 3.5,
    // cross-section radius 0.75.
    this((short)40,(short)20,3.5f,0.75f );
  }
  
  /**
   * The rings argument sets mcs_sides. Indices are cast to short, so sides*rings must stay within
   * 32768.
   */
  public Torus(short sides,short rings, float radius,float cs_radius) {
    mSides=sides;
    mcs_sides=rings;
    mRadius=radius;
    mcs_radius=cs_radius;
    init();
  }
  private void init() {
    vertices = new float[mSides * mcs_sides * 3];     // Vertex Array 
    textureCoords = new float[mSides * mcs_sides * 2];
    normals = new float[mSides * mcs_sides * 3];      // Normal Array  
    colors = new float[mSides * mcs_sides * 4];
    // Each ring takes 2*mSides strip indices plus 3 linking ones, which adds up to this size; the
    // defaults give 20 + 41*2*20 = 1660.
    indices = new short[mcs_sides + (((mSides+1) * 2 ) * mcs_sides)];

    int n = 0;
    int m = 0;
    int j = 0;
    int rad = 0;    
    int texIndex = 0;

    // The angles are computed per segment in floating point, so any count of sides and rings works.
    for (; j < mcs_sides; ) {      // For each cross-section angle
      float j_rad = j * 360f / mcs_sides;
      // r1 is the distance of this ring's points from the Z axis and r2 is their height; the angle
      // is in degrees, and multiplying by 0.017453 turns it into radians.
      float r1 = mRadius + mcs_radius * (float) Math.cos(j_rad * 0.017453f);        // Preprocessing
      float r2 = mcs_radius * (float) Math.sin(j_rad * 0.017453f);

      rad = 0;
      // m is the float offset of ring j, so vertex (j, rad) starts at (j*mSides + rad)*3.
      m = j * mSides * 3;

      for (; rad < mSides; ) {       // For each angle around the main ring
        float i_rad = rad * 360f / mSides;
        n = m + rad * 3;
        float co = (float) Math.cos(i_rad * 0.017453f);                 // Preprocessing
        float si = (float) Math.sin(i_rad * 0.017453f);

        vertices[n + 0] = r1 * co;                                              // Calculate Vertice X,Y,Z
        vertices[n + 1] = r1 * si;
        vertices[n + 2] = r2;

        // The normal is the (co, si) direction scaled by the cosine of the cross-section angle,
        // plus that angle's sine along Z, so its length is 1 whatever the two radii are.
        normals[n + 0] = co * (float)Math.cos(j_rad * 0.017453f);             // Calculate Normal X,Y,Z
        normals[n + 1] = si * (float)Math.cos(j_rad * 0.017453f);
        normals[n + 2] = (float) Math.sin(j_rad * 0.017453f);

        // These values are not kept within 0..1; with the defaults u reaches 39/2 = 19.5 and v
        // reaches 19/25 = 0.76.
        textureCoords[texIndex++] = rad / 2.0f;
        textureCoords[texIndex++] = j / 25.f;

        rad = rad + 1; 
      }
      j = j + 1;
    }
    
    n = 0;
    for (int i=0;i<mcs_sides;) { // Create one triangle strip per ring, joined by degenerate triangles
      for (int side=0;side<mSides;++side) { 
          // Pairs each point of ring i with the same point of ring i+1; the modulo sends the last
          // ring back to ring 0 so the tube closes.
          indices[n++] = (short) (i * mSides + side);                       
          indices[n++] = (short) (((i+1)%mcs_sides) * mSides + side);       
      }
      // Side 0 of ring i, then side 0 of the next ring twice, closes this ring's band and inserts
      // degenerate triangles before the next ring's strip, which starts at that same vertex.
      indices[n++] = (short) (i * mSides);                               
      i=i+1;
      indices[n++] = (short) ((i%mcs_sides) * mSides);
      indices[n++] = (short) ((i%mcs_sides) * mSides);
    }    
    // Red and green are fixed at 0.1 and blue is random in [0,1), so the colors change with every
    // construction.
    for (int i=0;i<colors.length;i+=4){
      colors[i]=0.1f;
      colors[i+1]=0.1f;
      colors[i+2]=(float)Math.random();
      colors[i+3]=1.0f;
    }
  }
  
  /**
   * Logs one line per vertex for each attribute array; indices are not logged, and free must not
   * have been called.
   */
  public void dumpTorus(){
    for (int i=0;i<vertices.length;i+=3){
      Log.d(getClass().getName(),"vertices["+i+"]="+vertices[i]+ " vertices["+(i+1)+"]="+vertices[i+1]+" vertices["+(i+2)+"]="+vertices[i+2] );
    }    
    for (int i=0;i<normals.length;i+=3){
      Log.d(getClass().getName(),"normals["+i+"]="+normals[i]+ " normals["+(i+1)+"]="+normals[i+1]+" normals["+(i+2)+"]="+normals[i+2] );
    }    
    for (int i=0;i<colors.length;i+=4){
      Log.d(getClass().getName(),"colors["+i+"]="+colors[i]+ " colors["+(i+1)+"]="+colors[i+1]+" colors["+(i+2)+"]="+colors[i+2]+ " colors["+(i+3)+"]="+colors[i+3]+ " " );
    }    
    for (int i=0;i<textureCoords.length;i+=2){
      Log.d(getClass().getName(),"textureCoords["+i+"]="+textureCoords[i]+ " textureCoords["+(i+1)+"]="+textureCoords[i+1] );
    }    
  }
  
  /**
   * Drops every array reference, so the torus holds no data afterwards.
   */
  public  void free(){
    indices=null;
    colors=null;
    normals=null;
    textureCoords=null;
    vertices=null;
  }
}
