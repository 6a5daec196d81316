/*
 * Catmull-Rom variant of CubicSpline: it keeps CubicSpline's generate but replaces the end padding
 * and the blend weights, so the curve runs through every input point.
 */
package com.melnotec.GL.primitives;

class CatmullRomSpline extends CubicSpline {

	CatmullRomSpline(double[] _controlPoints, int _nParts) {
		super(_controlPoints, _nParts);
	}
	
	protected void initialize(double[] _controlPoints, int _nParts)  {
		nParts_  = _nParts;
		
		// One copy of each end point is added, 3 doubles at each end. For example, 4 input points
		// become 6, giving 3 segments from the first input point to the last.
		controlPoints_ = new double[_controlPoints.length+6];
		System.arraycopy(_controlPoints, 0, controlPoints_, 3, _controlPoints.length);
		controlPoints_[0] = controlPoints_[3];
		controlPoints_[1] = controlPoints_[4];
		controlPoints_[2] = controlPoints_[5];
		controlPoints_[controlPoints_.length-3] = controlPoints_[controlPoints_.length-6];
		controlPoints_[controlPoints_.length-2] = controlPoints_[controlPoints_.length-5];
		controlPoints_[controlPoints_.length-1] = controlPoints_[controlPoints_.length-4];		
	}
	
	/**
	 * At u=0 only k=-1 weighs 1, and at u=1 only k=0 does, so each segment runs from point index-1
	 * to point index.
	 */
	protected double blend(int k, double u) {
	if      (k==-2)  return ((-u+2)*u-1)*u/2;
	else if (k==-1)  return ((3*u-5)*u*u+2)/2;
	else if (k==0)   return ((-3*u+4)*u+1)*u/2;
	else 			   return (u-1)*u*u/2;
	}

}
