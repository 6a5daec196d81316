#version 300 es
precision mediump float;
in vec4 v_Color;
in vec2 v_TexCoordinate;
out vec4 fragColor;

void main() {
    float d = length(v_TexCoordinate - 0.5);
    fragColor = vec4(v_Color.rgb, v_Color.a * smoothstep(0.5, 0.2, d));
}
