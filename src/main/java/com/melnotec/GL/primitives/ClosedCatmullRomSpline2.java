/*
 * Catmull-Rom spline over an unpadded copy of the control points that yields both positions and
 * their derivatives with respect to u, the latter stored in tangent. generate walks every segment
 * through evaluatePointAndTangent. getInterpolatedPoint evaluates one point from four points
 * chosen through a caller-given index map and writes float results into the caller's buffers. Both
 * use blend for positions and blendTangents for derivatives.
 */
package com.melnotec.GL.primitives;

class ClosedCatmullRomSpline2 extends Spline {

	ClosedCatmullRomSpline2(double[] _controlPoints, int _nParts) {
		initialize(_controlPoints, _nParts);
	}
	
	private void evaluatePointAndTangent(int index, double u,double[] ctrlPoints, double[] spline, double[] tnts, int nextPoint) {
	double x = 0.0, y = 0.0, z = 0.0;
	double dx = 0.0, dy = 0.0, dz = 0.0;
	// aindex starts at point index-2, the point weighted by k=-2, and steps 3 doubles per point
	// through point index+1.
	int aindex = (index-2)*3;
	for (int k=-2; k<=1; k++) {
		double Bu = blend(k, u);
		double BuT = blendTangents(k, u);
		x += ctrlPoints[aindex] * Bu;
		dx += ctrlPoints[aindex++] * BuT;
		y += ctrlPoints[aindex] * Bu;
		dy += ctrlPoints[aindex++] * BuT;
		z += ctrlPoints[aindex] * Bu;
		dz += ctrlPoints[aindex++] * BuT;
	      }

	   spline[nextPoint]   = x;
	   spline[nextPoint+1] = y;
	   spline[nextPoint+2] = z;
	   tnts[nextPoint]   = dx;
	   tnts[nextPoint+1] = dy;
	   tnts[nextPoint+2] = dz;
	}
	
    @Override
	double[] generate() {
	   // n points give n-3 segments, from point 1 to point n-2; for example, 5 points with nParts
	   // 4 give 2 segments and 9 output points.
	   int nLoops = controlPoints_.length/3;
	   double[] spline = new double[((nLoops-3)*nParts_+1)*3];
	   tangent = new double[spline.length];

	   int nextPoint = 0;
	   int index = 2;
	   // The u=0 sample at index 2 is point 1 itself. Later steps start at 1, so no segment end is
	   // written twice.
	   evaluatePointAndTangent(index, 0.0, controlPoints_, spline, tangent, nextPoint);
	   nextPoint = nextPoint+3;

	   for (int i=2; i<nLoops-1; i++,index++)
	      for (int step=1; step<=nParts_; step++) {
	         double u = (double)step/nParts_;
	         evaluatePointAndTangent(index, u, controlPoints_, spline, tangent, nextPoint);
	         nextPoint += 3;
	      }

	   return spline;

}

	@Override
	void getInterpolatedPoint(int[] ControlPointsMap, double[] ctrlPoints,
			double u, float[] pointBuffer, float[] tangentBuffer) {
	   double x = 0.0, y = 0.0, z = 0.0;
	   double dx = 0.0, dy = 0.0, dz = 0.0;
	   // Map entries 0 to 3 are point indices weighted by k=-2 to 1. Any exception inside, such as
	   // an out-of-range index or a null array, is printed and rethrown as
	   // IllegalArgumentException with the cause kept.
	   try {
		   for (int k=-2; k<=1; k++) {
		      double Bu = blend(k, u);
		      double BuT = blendTangents(k, u);
		      x += ctrlPoints[ControlPointsMap[k+2]*3] * Bu;
		      dx += ctrlPoints[ControlPointsMap[k+2]*3] * BuT;
		      y += ctrlPoints[ControlPointsMap[k+2]*3+1] * Bu;
		      dy += ctrlPoints[ControlPointsMap[k+2]*3+1] * BuT;
		      z += ctrlPoints[ControlPointsMap[k+2]*3+2] * Bu;
		      dz += ctrlPoints[ControlPointsMap[k+2]*3+2] * BuT;
		   }

		   pointBuffer[0] = (float)x;
		   pointBuffer[1] = (float)y;
		   pointBuffer[2] = (float)z;
		   tangentBuffer[0] =  (float)dx;
		   tangentBuffer[1] =  (float)dy;
		   tangentBuffer[2] =  (float)dz;
	   }
	   catch(Exception e)
	   {
	    e.printStackTrace();
	    throw new IllegalArgumentException("Invalid control point map", e);
	   }
	}
	
	protected void initialize(double[] _controlPoints, int _nParts)  {
		nParts_  = _nParts;
				
		controlPoints_ = new double[_controlPoints.length];
		System.arraycopy(_controlPoints, 0, controlPoints_, 0, _controlPoints.length);
	}
	
	private double blend(int k, double u) {
		if      (k==-2)  return ((-u+2)*u-1)*u/2;
		else if (k==-1)  return ((3*u-5)*u*u+2)/2;
		else if (k==0)   return ((-3*u+4)*u+1)*u/2;
		else 			   return (u-1)*u*u/2;
		}
	
	/**
	 * These are the derivatives of blend with respect to u. At u=0 they are -1/2, 0, 1/2 and 0, so
	 * the tangent at a knot is half the difference between its two neighbours.
	 */
	private double blendTangents(int k, double u) {
		   if (k==-2)       return (-3*u*u+4*u-1)/2;
		   else if (k==-1)  return (9*u*u-10*u)/2;
		   else if (k==0)   return (-9*u*u+8*u+1)/2;
		   else 				    return (3*u*u-2*u)/2;
	}




}
