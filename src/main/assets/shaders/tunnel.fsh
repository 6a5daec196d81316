precision mediump float;
uniform float time;
uniform int type;
uniform float a_kickPower;
varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main() {
    float rings = 0.5 + 0.5 * sin(v_TexCoordinate.y * 40.0 - time * 0.05);
    float stripes = type == 1 ? 0.5 + 0.5 * sin(v_TexCoordinate.x * 25.0) : 1.0;
    gl_FragColor = vec4(v_Color.rgb * rings * stripes * (1.0 + 0.3 * a_kickPower), 1.0);
}
