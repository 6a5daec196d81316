// Particle strips as point sprites, spread and sized by the audio.
uniform mat4 u_MVPMatrix;
uniform float time;
uniform float audioDB;
uniform float scalePos;
uniform float initialpaticleSize;
attribute vec4 a_Position;
attribute vec4 a_Color;
varying vec4 v_Color;

void main() {
    vec4 p = a_Position;
    p.xyz = (p.xyz - vec3(50.0, 112.5, 112.5)) * 0.03 * (1.0 + 0.2 * scalePos);
    p.y += 0.2 * sin(time + a_Position.x * 0.1) * (1.0 + audioDB);
    v_Color = vec4(a_Color.rgb, 1.0);
    gl_Position = u_MVPMatrix * p;
    gl_PointSize = initialpaticleSize * (1.0 + 0.5 * audioDB);
}
