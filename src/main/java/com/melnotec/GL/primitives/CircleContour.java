/*
 * Builds a closed ring of evenly spaced points on a circle in the z=0 plane. It also builds
 * per-vertex normals and a color pattern that repeats every four vertices, then fills the
 * arc-length coordinates through Contour. AnimateContour later rebuilds the x and y positions from
 * the stored normals, which hold each vertex's rest position.
 */
package com.melnotec.GL.primitives;

public class CircleContour extends Contour {

	final private float[][] contourColors;
	final private float[][] contourNormals;
	private final float Radius;
	
	CircleContour(float radius, int nbrVertices) {
		// Float division, so any vertex count gives an even step that fills the array,
		// e.g. 8 gives a 45 degree step.
		float stepsize = 360f/nbrVertices;
		Radius = radius;
		
		contourPoint = new PContour[nbrVertices];
		contourNormals = new float[nbrVertices][3];
		contourColors = new float[nbrVertices][4];
		
		int vertex = 0;

		int stitchmod =0;
		// The loop ends on the vertex count rather than on the float angle, so rounding in angle
		// cannot add or drop a vertex.
		for (float angle=0;vertex<nbrVertices;angle+=stepsize)	{
			contourPoint[vertex] = new PContour();
			// Multiplying by 0.017453 converts degrees to radians.
			contourPoint[vertex].x = (float)(radius*Math.cos(angle*0.017453f));
			contourPoint[vertex].y = (float)(radius*Math.sin(angle*0.017453f));
			contourPoint[vertex].z = 0;
				
			// Normals keep each vertex's unscaled x and y, and AnimateContour scales these rather
			// than the current positions, so repeated animation does not compound.
			contourNormals[vertex][0] = contourPoint[vertex].x;
			contourNormals[vertex][1] = contourPoint[vertex].y;
			contourNormals[vertex][2] = 1;

			// Vertices 0 and 3 of each group of four get the opaque color, and vertices 1 and 2
			// get all zeros, including alpha.
			stitchmod = (vertex)%4;
			if (stitchmod==0)
			{
				contourColors[vertex] = new float[] {0.6f, 0.3f, 0.8f, 1.0f};
			}
			else if (stitchmod==1)
			{
				contourColors[vertex] = new float[] {0, 0, 0f, 0f};
			}
			else if (stitchmod==2)
			{
				contourColors[vertex] = new float[] {0.0f, 0, 0f, 0f};
			} 		
			else
			{
				contourColors[vertex] = new float[] {0.6f, 0.3f, 0.8f, 1.0f};
			}
					
			vertex++;			
		}
		
		make_u_Coordinates();	
		
	}

	public void AnimateContour(float val) {
		
		// With radius 1 and val π/2, scale is 3.9 and each vertex moves to 4.9 times its rest
		// position. At val 0 the ring is back at rest; z is never changed.
		float scale = (float)((3.9f*Radius)*Math.sin(val));   // Scale it
		for (int vertex=0; vertex<contourPoint.length; vertex++) {
		    contourPoint[vertex].x = contourNormals[vertex][0]*(1+scale);
		    contourPoint[vertex].y = contourNormals[vertex][1]*(1+scale);
		}
		
	}

	float[][] GetContourColors() {
		return contourColors;
	}
}
