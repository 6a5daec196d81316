#version 300 es
// Transform feedback pass: turns each offset about the y axis by the frame time (ms), faster
// after a kick, and lets it bob; v_offset is captured.
uniform float u_time;
uniform float u_elapsedTime;
uniform float u_acceleration;
in vec4 a_offset;
out vec4 v_offset;

void main() {
    vec4 o = a_offset;
    float a = u_time * 0.0005 * (1.0 + u_acceleration);
    o.xz = mat2(cos(a), sin(a), -sin(a), cos(a)) * o.xz;
    o.y += sin(u_elapsedTime * 0.001 + o.w) * 0.002 * u_time;
    v_offset = o;
    gl_Position = o;
}
