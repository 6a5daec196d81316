/*
 * Catmull-Rom spline that reuses CubicSpline's generate on an unpadded copy of the control points,
 * so the end points only serve as neighbours.
 */
package com.melnotec.GL.primitives;

class ClosedCatmullRomSpline extends CubicSpline {

	ClosedCatmullRomSpline(double[] _controlPoints, int _nParts) {
		super(_controlPoints, _nParts);
	}
	
	protected void initialize(double[] _controlPoints, int _nParts)  {
		nParts_  = _nParts;
				
		// Without padding, n points give n-3 segments, from point 1 to point n-2; for example, 6
		// points give 3 segments.
		controlPoints_ = new double[_controlPoints.length];
		System.arraycopy(_controlPoints, 0, controlPoints_, 0, _controlPoints.length);
	}
	
	protected double blend(int k, double u) {
			if      (k==-2)  return ((-u+2)*u-1)*u/2;
			else if (k==-1)  return ((3*u-5)*u*u+2)/2;
			else if (k==0)   return ((-3*u+4)*u+1)*u/2;
			else 			   return (u-1)*u*u/2;
			}


}
