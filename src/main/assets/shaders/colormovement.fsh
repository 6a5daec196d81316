precision mediump float;
uniform float time;
uniform float a_Beat;
uniform float a_transitionFlow;
uniform vec3 UIColor;
varying vec2 v_TexCoordinate;

void main() {
    vec2 p = v_TexCoordinate;
    float w = sin(p.x * 4.0 + time) * cos(p.y * 3.0 - time * 0.8) + a_Beat;
    vec3 c = mix(UIColor, vec3(0.5 + 0.5 * sin(time), 0.3, 0.5 + 0.5 * cos(time)), 0.5 + 0.5 * w);
    gl_FragColor = vec4(c * clamp(a_transitionFlow, 0.0, 1.0), 1.0);
}
