precision mediump float;
uniform sampler2D u_Texture0;
varying vec4 v_Color;

void main() {
    gl_FragColor = v_Color * texture2D(u_Texture0, gl_PointCoord);
}
