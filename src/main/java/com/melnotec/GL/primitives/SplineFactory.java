/*
 * Creates one of several spline kinds from control points and a point count, and returns its
 * generated points while keeping that spline. getInterpolatedPoint and getTangents delegate to the
 * kept spline, so one of the create methods must run first. After cleanUp they throw
 * NullPointerException until the next create.
 */
package com.melnotec.GL.primitives;

public class SplineFactory {
  /**
   * Replaced by every create call; null before the first one and after cleanUp.
   */
  private Spline spline;

  void cleanUp() {
    spline = null;
  }

  public double[] createBezier(double[] controlPoints, int points) {
    spline = new BezierSpline(controlPoints, points);
    return spline.generate();
  }

  public double[] createCatmullRom(double[] controlPoints, int points) {
    spline = new CatmullRomSpline(controlPoints, points);
    return spline.generate();
  }

  public double[] createClosedCatmullRom(double[] controlPoints, int points) {
    spline = new ClosedCatmullRomSpline(controlPoints, points);
    return spline.generate();
  }

  double[] createClosedCatmullRom2(double[] controlPoints, int points) {
    spline = new ClosedCatmullRomSpline2(controlPoints, points);
    return spline.generate();
  }

  public double[] createCubic(double[] controlPoints, int points) {
    spline = new CubicSpline(controlPoints, points);
    return spline.generate();
  }

  void getInterpolatedPoint(int pointIdx[], double pts[], double lamda, float fPoint[],
      float fTangent[]) {
    spline.getInterpolatedPoint(pointIdx, pts, lamda, fPoint, fTangent);
  }

  double[] getTangents() {

    return this.spline.tangent;
  }
}
