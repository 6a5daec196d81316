/*
 * Samples a uniform cubic B-spline in 3D. The constructor calls the overridable initialize to pad
 * the control points. generate then evaluates each segment at nParts evenly spaced values of u
 * after one start sample, blending four consecutive points. Subclasses reuse generate and replace
 * initialize and blend to change the padding and the curve type.
 */
package com.melnotec.GL.primitives;

class CubicSpline extends Spline {

	CubicSpline(double[] _controlPoints, int _nParts) {
		initialize(_controlPoints, _nParts);
	}
	
	private void evaluatePoint(int index, double u, double[] in, double[] out, int outIdx) {
	   double x = 0.0, y = 0.0, z = 0.0;

	   // Points index-2 to index+1 are read, so index must be between 2 and the point count minus
	   // 2.
	   int i = (index-2)*3;

	   for (int k=-2; k<=1; k++) {
	      double Bu = blend(k, u);
	      x += in[i++] * Bu;
	      y += in[i++] * Bu;
	      z += in[i++] * Bu;
	   }

	   out[outIdx]   = x;
	   out[outIdx+1] = y;
	   out[outIdx+2] = z;
	}

	double[] generate() {
	   // The 4 padding points make n input points give n+1 segments; for example, 3 points with
	   // nParts 2 give 4 segments and 9 output points.
	   int nLoops = controlPoints_.length/3 - 3;
	   double[] spline = new double[(nLoops*nParts_+1)*3];
	   tangent = new double[spline.length];

	   int outIdx = 0;
	   int index = 2;
	   evaluatePoint(index, 0.0, controlPoints_, spline, outIdx);
	   outIdx = outIdx+3;

	   for (int i=2; i<nLoops+2; i++,index++)
	      for (int step=1; step<=nParts_; step++) {
	         double u = (double)step/nParts_;
	         evaluatePoint(index, u, controlPoints_, spline, outIdx);
	         outIdx += 3;
	      }

	   return spline;
	}
	
	protected void initialize(double[] _controlPoints, int _nParts)  {
		nParts_  = _nParts;
		
		// Two extra copies are added at each end, so the first and last input points each appear
		// three times. At u=0 the weights 1/6, 4/6 and 1/6 then fall on the same point, so the
		// curve starts exactly on the first input point, and likewise ends on the last.
		controlPoints_ = new double[_controlPoints.length+12];
		System.arraycopy(_controlPoints, 0, controlPoints_, 6, _controlPoints.length);
		controlPoints_[0] = controlPoints_[6];
		controlPoints_[1] = controlPoints_[7];
		controlPoints_[2] = controlPoints_[8];
		controlPoints_[3] = controlPoints_[6];
		controlPoints_[4] = controlPoints_[7];
		controlPoints_[5] = controlPoints_[8];
		controlPoints_[controlPoints_.length-3] = controlPoints_[controlPoints_.length-9];
		controlPoints_[controlPoints_.length-2] = controlPoints_[controlPoints_.length-8];
		controlPoints_[controlPoints_.length-1] = controlPoints_[controlPoints_.length-7];
		controlPoints_[controlPoints_.length-6] = controlPoints_[controlPoints_.length-9];
		controlPoints_[controlPoints_.length-5] = controlPoints_[controlPoints_.length-8];
		controlPoints_[controlPoints_.length-4] = controlPoints_[controlPoints_.length-7];	
		
	}
	
	protected double blend(int k, double u) {
	   // These weights sum to 1 for any u, and at u=0 they are 1/6, 4/6, 1/6 and 0.
	   if (k==-2)  	      return (((-u+3)*u-3)*u+1)/6;
	   else if (k==-1)    return (   (3*u-6)*u*u+4)/6;
	   else if (k==0)     return (((-3*u+3)*u+3)*u+1)/6;
	   else  		        return (u*u*u)/6;
	}
	
	@Override
	void getInterpolatedPoint(int[] controlPointsMap, double[] cPoints,
			double t, float[] pointBuffer, float[] tangentBuffer) {
		
	}
}
