precision mediump float;
uniform float time;
uniform float a_Beat;
uniform float a_transitionFlow;
varying vec2 v_TexCoordinate;

void main() {
    vec2 p = v_TexCoordinate * 2.0 - 1.0;
    float field = 0.0;
    for (int i = 0; i < 4; i++) {
        float f = float(i);
        vec2 c = 0.5 * vec2(sin(time * (0.6 + 0.2 * f) + f), cos(time * (0.5 + 0.3 * f) + 2.0 * f));
        field += (0.04 + 0.02 * a_Beat) / dot(p - c, p - c);
    }
    vec3 color = field > 1.0 ? vec3(1.0, 0.4, 0.1) * min(field, 2.0) * 0.5 : vec3(0.0);
    gl_FragColor = vec4(color * clamp(a_transitionFlow, 0.0, 1.0), 1.0);
}
