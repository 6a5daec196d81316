// Coloured cubes and sphere: colour and model-space normal passed on.
uniform mat4 u_MVPMatrix;
attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
varying vec4 v_Color;
varying vec3 v_Normal;

void main() {
    v_Color = a_Color;
    v_Normal = a_Normal;
    gl_Position = u_MVPMatrix * a_Position;
}
