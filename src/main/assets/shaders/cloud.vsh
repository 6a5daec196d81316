#version 300 es
// Instanced quads placed at the offsets the feedback pass moves, in a perspective given as
// (field of view, aspect, near, far).
uniform vec3 u_cameraVector;
uniform vec4 u_perspectiveVector;
uniform float u_acceleration;
in vec3 a_Position;
in vec4 a_Color;
in vec2 a_TexCoordinate;
in vec4 a_offset;
out vec4 v_Color;
out vec2 v_TexCoordinate;

void main() {
    vec3 p = a_Position * (0.2 + 0.1 * u_acceleration) + a_offset.xyz + u_cameraVector;
    float f = 1.0 / tan(radians(u_perspectiveVector.x) * 0.5);
    float n = u_perspectiveVector.z;
    float fa = u_perspectiveVector.w;
    gl_Position = vec4(p.x * f / u_perspectiveVector.y, p.y * f, (p.z * (fa + n) + 2.0 * fa * n) / (n - fa), -p.z);
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
}
