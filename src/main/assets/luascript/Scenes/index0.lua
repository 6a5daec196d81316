-- Scene 0, plasma: a full-screen shader on Scene1.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene1",
    shaders = { { InternalShaders.quad, "shaders/plasma.fsh" } },
    levels = { beater = 0.01, final = 1.0 },
})
