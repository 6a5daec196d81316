precision mediump float;
uniform sampler2D u_Texture0;
uniform vec3 u_LightPos;
uniform float a_kickPower;
varying vec3 v_Position;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main() {
    vec3 toLight = u_LightPos - v_Position;
    float distance = length(toLight);
    float diffuse = max(dot(normalize(v_Normal), toLight / distance), 0.0) / (1.0 + 0.25 * distance * distance);
    vec4 texel = texture2D(u_Texture0, v_TexCoordinate);
    gl_FragColor = vec4(texel.rgb * (0.15 + diffuse * (1.5 + a_kickPower)), 1.0);
}
