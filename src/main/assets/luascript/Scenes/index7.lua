-- Scene 7, rubber cube: Scene2's cubes wobbling with the kick.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene2",
    shaders = { { "shaders/rubber.vsh", InternalShaders.cubeColor } },
    levels = { beater = 0.02, kick = 2.0 },
    setup = function(scene)
        scene:EnableDepth()
        scene:EnableCullFace()
        scene:DisableBlend()
    end,
})
