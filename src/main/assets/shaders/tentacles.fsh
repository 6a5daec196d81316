precision mediump float;
uniform float time;
uniform float a_Beat;
uniform float a_transitionFlow;
uniform float a_kickPower;
varying vec2 v_TexCoordinate;

void main() {
    vec2 p = v_TexCoordinate * 2.0 - 1.0;
    float r = length(p);
    float a = atan(p.y, p.x);
    float arms = 0.5 + 0.5 * sin(a * 7.0 + r * 8.0 - time * 2.0 + sin(r * 6.0 - time) * (1.0 + a_kickPower));
    float glow = smoothstep(0.55, 1.0, arms) * (1.0 - r) * (1.0 + a_Beat);
    gl_FragColor = vec4(vec3(0.2, 0.8, 0.6) * glow * clamp(a_transitionFlow, 0.0, 1.0), 1.0);
}
