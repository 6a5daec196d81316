precision mediump float;
uniform sampler2D u_Texture0;
uniform float a_Beat;
varying vec2 v_TexCoordinate;

void main() {
    vec4 c = texture2D(u_Texture0, v_TexCoordinate);
    gl_FragColor = vec4(c.rgb * (0.8 + 0.2 * a_Beat), c.a);
}
