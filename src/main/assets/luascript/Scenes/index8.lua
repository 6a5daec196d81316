-- Scene 8, morphing tunnel: Scene10's flight through the tunnel.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene10",
    shaders = { { "shaders/tunnel.vsh", "shaders/tunnel.fsh" } },
    levels = { beater = 0.05 },
    setup = function(scene)
        scene:EnableDepth()
        scene:DisableBlend()
        scene:setType(1)
    end,
})
