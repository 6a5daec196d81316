package com.melnotec.GL.primitives;

class BezierSpline extends Spline {

	BezierSpline(double[] _controlPoints, int _nParts) {
	
		controlPoints_  = _controlPoints;
		nParts_			= _nParts;
	}
	
	/**
	 * Reads four consecutive xyz points (12 doubles) starting at index.
	 */
	private void evaluatePoint(int index, double u, double[] in, double[] out, int outIdx) {
	   double x = 0.0, y = 0.0, z = 0.0;

	   for (int k=0; k<=3; k++) {
	      double Bu = blend(k, u);
	      x += in[index++] * Bu;
	      y += in[index++] * Bu;
	      z += in[index++] * Bu;
	   }

	   out[outIdx]   = x;
	   out[outIdx+1] = y;
	   out[outIdx+2] = z;
	}

	double[] generate() {
	   // Fewer than 12 doubles (under four points) is returned as an unchanged copy rather than a
	   // curve.
	   if (controlPoints_.length<12) {
	      double[] line = new double[controlPoints_.length];
	      System.arraycopy(controlPoints_, 0, line, 0, controlPoints_.length);
	      return line;
	   }

	   // Each segment starts 3 points after the last one. With 4 points (12 doubles) this gives one
	   // segment, with 7 two, and the output holds nParts points per segment plus the start point.
	   int nLoops = controlPoints_.length/3 - 3;
	   double[] spline = new double[((nLoops+2)/3*nParts_+1)*3];

	   int outIdx = 0;
	   int index = 0;
	   // The u=0 point is written once here, so each segment starts at step 1 and shared end
	   // points are not duplicated.
	   evaluatePoint(index, 0.0, controlPoints_, spline, outIdx);
	   outIdx = outIdx+3;

	   for (int i=0; i<nLoops; i+=3,index+=9)
	      for (int step=1; step<=nParts_; step++) {
	         double u = (double)step/nParts_;
	         evaluatePoint(index, u, controlPoints_, spline, outIdx);
	         outIdx += 3;
	      }

	   return spline;
	}
	
	/**
	 * Cubic Bernstein weights. They sum to 1, and the curve hits the first point at u=0 and the
	 * fourth at u=1.
	 */
	private double blend(int k, double u) {
	   if (k==0) {
	      double b = (1-u);
	      return b*b*b;
	   }
	   else if (k==1) return 3*u*(1-u)*(1-u);   
	   else if (k==2) return 3*u*u*(1-u);
	   else  /*k==3*/ return u*u*u;
	}

	@Override
	void getInterpolatedPoint(int[] aControlPointsMap, double[] cPoints,
			double t, float[] pointBuffer, float[] tangentBuffer) {
		
		
	}

}
