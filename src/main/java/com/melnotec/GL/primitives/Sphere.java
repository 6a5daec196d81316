/*
 * Builds a UV sphere centred at the origin as plain arrays of positions, normals, RGBA colors,
 * texture coordinates and short triangle indices, all filled once by init() from the constructor.
 * Vertices form mSegmentsH+1 rows of mSegmentsW+1 points from pole to pole, with the first and
 * last column of each row at the same spot so the seam can carry distinct texture coordinates.
 * dumpSphere logs the arrays and free drops them.
 */
package com.melnotec.GL.primitives;

import android.util.Log;

public class Sphere {
  
  public float[] normals;
  public short[] indices;
  public float [] vertices;
  public float [] colors; 
  public float [] textureCoords;
  private final float mRadius;
  private final int mSegmentsW;
  private final int mSegmentsH;

  public Sphere( float radius, int segmentsW, int segmentsH) {
    mRadius=radius;
    mSegmentsW=segmentsW;
    mSegmentsH=segmentsH;
    init();
  }
  
  private void init() {
    int numIndices=0;
    // One vertex per row and column, with both column 0 and column mSegmentsW included; W=4, H=2
    // gives 15 vertices, 45 floats.
    vertices = new float[(mSegmentsW+1) * (mSegmentsH+1) * 3 ];
    normals = new float[(mSegmentsW+1) * (mSegmentsH+1) * 3 ];
    colors = new float[(mSegmentsW+1) * (mSegmentsH+1) * 4 ];
    // Rows 1 and mSegmentsH touch a pole and add one triangle per column, while other rows add
    // two, giving 2*W*(H-1) triangles; W=4, H=2 gives 8 triangles, 24 indices. Indices are cast to
    // short, so the vertex count must stay within 32768.
    indices = new short[ mSegmentsW * 2 * (mSegmentsH-1) * 3 ];
    
    int counter=0;
    int ivertice=0;
    // Dividing a point by the radius gives its unit normal because the sphere is centred at the
    // origin; a zero radius makes the normals non-finite.
    float ool=1.0f/mRadius;
    
    for (int j=0;j<=mSegmentsH;++j)
    {
      // The polar angle runs from 0 at row 0 to PI at the last row, so z goes from +radius to
      // -radius and ringradius is 0 at both poles.
      float horangle = (float) Math.PI * j / mSegmentsH;
      float z = mRadius * (float)Math.cos(horangle);
      float ringradius = mRadius * (float)Math.sin(horangle);

      for (int i=0;i<=mSegmentsW;++i)
      {
        float verangle = 2.0f * (float) Math.PI * i / mSegmentsW;
        float x = ringradius * (float)Math.cos(verangle);
        float y = ringradius * (float)Math.sin(verangle);

        //normal (hoping the sphere is centered at the origin)
        normals[ivertice++]=x*ool;
        // Components are stored as x, z, y, so the pole axis lands in the second slot of each
        // vertex and normal.
        vertices[counter++]=x;
        normals[ivertice++]=z*ool;
        vertices[counter++]=z;
        normals[ivertice++]=y*ool;
        vertices[counter++]=y;
        
        if (i>0 && j>0)
        {
          // a and b are the current and previous column in this row, and c and d are the previous
          // and current column in the row above; together they form one quad.
          int a = (mSegmentsW + 1) * j + i;
          int b = (mSegmentsW + 1) * j + i - 1;
          int c = (mSegmentsW + 1) * (j - 1) + i - 1;
          int d = (mSegmentsW + 1) * (j - 1) + i;

          // At the last row a and b both sit on the bottom pole, so only a, c, d is kept; this
          // test runs before j==1, so with a single row only this branch is taken.
          if (j==mSegmentsH)
          {
              indices[numIndices++] = (short) a;
              indices[numIndices++] = (short) c;
              indices[numIndices++] = (short) d;
          }
          else if (j==1)
          {
              // At row 1, c and d both sit on the top pole, so only a, b, c is emitted.
              indices[numIndices++] = (short) a;
              indices[numIndices++] = (short) b;
              indices[numIndices++] = (short) c;
          }
          else
          {
              indices[numIndices++] = (short) a;
              indices[numIndices++] = (short) b;
              indices[numIndices++] = (short) c;
              indices[numIndices++] = (short) a;
              indices[numIndices++] = (short) c;
              indices[numIndices++] = (short) d;
          }
        }
      }
    }
    // Texture coordinates follow the vertex order row by row: u = -column/mSegmentsW runs from 0
    // to -1 around each ring, and v = row/mSegmentsH runs from 0 to 1 between the poles.
    textureCoords = new float[(mSegmentsH+1) * (mSegmentsW+1) * 2];
    int counterTextureC=0;
    for (int i = 0; i <= mSegmentsH; ++i)
    {
      for (int j = 0; j <= mSegmentsW; ++j)
      {
          textureCoords[counterTextureC++] = -((float) j)/mSegmentsW;
          textureCoords[counterTextureC++] = ((float) i)/mSegmentsH;
      }
    }
    // Every vertex gets opaque red.
    for (int i=0;i<colors.length;i+=4){
      colors[i]=1.f;
      colors[i+1]=0.f;
      colors[i+2]=0.f;
      colors[i+3]=1.f;      
    }
  }

  /**
   * Logs each element of every attribute array under the class name; indices are not logged, and
   * after free the loops hit null arrays.
   */
  public void dumpSphere(){
    for (int i=0;i<vertices.length;++i){
      Log.d(getClass().getName(),"vertices["+i+"]="+vertices[i]);
    }    
    for (int i=0;i<normals.length;++i){
      Log.d(getClass().getName(),"normals["+i+"]="+normals[i]);
    }    
    for (int i=0;i<colors.length;++i){
      Log.d(getClass().getName(),"colors["+i+"]="+colors[i]);
    }    
    for (int i=0;i<textureCoords.length;++i){
      Log.d(getClass().getName(),"textureCoord["+i+"]="+textureCoords[i]);
    }    
  }
  
  public  void free(){
    indices=null;
    colors=null;
    normals=null;
    textureCoords=null;
    vertices=null;
  }
}
