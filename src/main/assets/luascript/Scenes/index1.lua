-- Scene 1, cubes: Scene2's five cubes with depth test and culling.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene2",
    shaders = { { InternalShaders.cube, InternalShaders.cubeColor } },
    levels = { beater = 0.02, kick = 1.5 },
    setup = function(scene)
        scene:EnableDepth()
        scene:EnableCullFace()
        scene:DisableBlend()
    end,
})
