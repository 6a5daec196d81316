package com.melnotec.GL.primitives;

import com.melnotec.GL.utils.MatrixUtils;

abstract class Contour {

	PContour[] contourPoint;
	float[] SurfaceCord;
	
	
	public static class PContour {
		protected float x,y,z;
	}
	
	/**
	 * Distance in the xy plane only; z is ignored.
	 */
	private float distance(Contour.PContour p1, Contour.PContour p2) {
		float[] vec1 = new float[] {p1.x, p1.y, 0};
		float[] vec2 = new float[] {p2.x, p2.y, 0};
		float[] vec3 = new float[3];
		
		MatrixUtils.minus(vec2, vec1, vec3);
		
		return MatrixUtils.magnitude(vec3);
	}
	
	void make_u_Coordinates() {
		make_u_Coordinates(1.0f);
	}
	
	/**
	 * Cumulative arc length around the closed contour, including the edge back to the first point,
	 * scaled so the last entry equals endValue, kept in SurfaceCord. A unit square gives 0, .25, .5,
	 * .75, 1.
	 */
	private void make_u_Coordinates(float endValue)
	{
		SurfaceCord = new float[contourPoint.length+1];
		float total_distance = 0;
		
		SurfaceCord[0]=0;
		
		int nbrFaces;
		for (nbrFaces=1;nbrFaces<contourPoint.length;nbrFaces++)
		{
			total_distance = total_distance + distance(contourPoint[nbrFaces], contourPoint[nbrFaces-1]);
			SurfaceCord[nbrFaces] = total_distance;	
		}   
	   
		nbrFaces = contourPoint.length;
	   
		// Needs at least one vertex. A contour of zero length makes the scale 0/0 and yields NaN.
		SurfaceCord[nbrFaces] = total_distance + distance(contourPoint[nbrFaces-1], contourPoint[0]);
		
		for (nbrFaces=0;nbrFaces<SurfaceCord.length;nbrFaces++) {
	    	SurfaceCord[nbrFaces] *= (endValue / SurfaceCord[contourPoint.length]);
		}
	}
	int getNbrVertices()
	{
		return contourPoint.length;
	}
	
	PContour[] getVertices() {
		return contourPoint;
	}
}
