-- Scene 3, magma ball: Scene4's sphere, blended.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene4",
    shaders = { { InternalShaders.cube, "shaders/magma.fsh" } },
    levels = { beater = 0.02 },
    setup = function(scene)
        scene:EnableDepth()
        scene:EnableBlend()
        scene:SetEnableBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA)
    end,
})
