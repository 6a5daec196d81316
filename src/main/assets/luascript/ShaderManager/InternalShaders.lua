-- Shader files several programs share.
InternalShaders = {
    quad = "shaders/quad.vsh",
    cube = "shaders/cube.vsh",
    cubeColor = "shaders/cube.fsh",
}
