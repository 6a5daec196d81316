-- Scene 5, colour movement: a full-screen shader on Scene1 in the interface colour.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene1",
    shaders = { { InternalShaders.quad, "shaders/colormovement.fsh" } },
    levels = { beater = 0.01 },
    setup = function(scene)
        scene:setRGB()
    end,
})
