precision mediump float;
uniform float time;
uniform float a_Beat;
uniform float a_transitionFlow;
varying vec2 v_TexCoordinate;

void main() {
    vec2 p = v_TexCoordinate * 6.0 - 3.0;
    float v = sin(p.x + time) + sin(p.y + time * 0.7) + sin(p.x + p.y + time * 1.3)
            + sin(length(p) * (1.0 + a_Beat) - time);
    vec3 c = 0.5 + 0.5 * cos(vec3(0.0, 2.0, 4.0) + v * 1.5);
    gl_FragColor = vec4(c * clamp(a_transitionFlow, 0.0, 1.0), 1.0);
}
