-- Scene 9, textured light: Scene8's plane with the album cover, lit by a moving light.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene8",
    shaders = { { "shaders/light.vsh", "shaders/light.fsh" } },
    textures = { InternalTextures.COVER },
    levels = { beater = 0.02 },
    setup = function(scene)
        scene:EnableDepth()
        scene:DisableBlend()
    end,
})
