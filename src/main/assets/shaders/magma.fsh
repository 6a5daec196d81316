precision mediump float;
uniform float time;
uniform float alpha;
varying vec4 v_Color;
varying vec3 v_Normal;

void main() {
    vec3 n = normalize(v_Normal);
    float heat = 0.5 + 0.5 * sin(n.x * 6.0 + time) * sin(n.y * 5.0 - time * 0.7);
    vec3 c = mix(vec3(0.4, 0.0, 0.0), vec3(1.0, 0.7, 0.1), heat);
    gl_FragColor = vec4(c, alpha);
}
