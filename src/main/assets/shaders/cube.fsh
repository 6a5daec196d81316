precision mediump float;
uniform float a_kickPower;
varying vec4 v_Color;
varying vec3 v_Normal;

void main() {
    float light = max(dot(normalize(v_Normal), normalize(vec3(0.3, 0.5, 1.0))), 0.2);
    gl_FragColor = vec4(v_Color.rgb * light * (1.0 + 0.2 * a_kickPower), v_Color.a);
}
