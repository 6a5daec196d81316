// The cube wobbles along y with the kick.
uniform mat4 u_MVPMatrix;
uniform float time;
uniform float a_kickPower;
attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
varying vec4 v_Color;
varying vec3 v_Normal;

void main() {
    vec4 p = a_Position;
    p.xz *= 1.0 + 0.15 * a_kickPower * sin(time * 4.0 + p.y * 3.0);
    v_Color = a_Color;
    v_Normal = a_Normal;
    gl_Position = u_MVPMatrix * p;
}
