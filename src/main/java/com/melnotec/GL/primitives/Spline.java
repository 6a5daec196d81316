/*
 * Holds the control points, part count and tangents of one spline; subclasses generate the points
 * and interpolate between them.
 */
package com.melnotec.GL.primitives;

abstract class  Spline {
    double[] controlPoints_;
    
    int nParts_;

    double[] tangent;

    abstract double[] generate();
  
    abstract void getInterpolatedPoint(int pointIdx[],double pts[], double lamda,float fPoint[],float fTangent[]);
}
