-- Scene 6, particles in motion: Scene3's point sprites, added up.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene3",
    shaders = { { "shaders/points.vsh", "shaders/points.fsh" } },
    textures = { InternalTextures.particle },
    levels = { beater = 0.03 },
    setup = function(scene)
        scene:DisableDepth()
        scene:EnableBlend()
        scene:RestEnableBlendFunc()
    end,
})
