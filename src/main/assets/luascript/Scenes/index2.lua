-- Scene 2, tentacles: a full-screen shader on Scene1.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene1",
    shaders = { { InternalShaders.quad, "shaders/tentacles.fsh" } },
    levels = { beater = 0.01, kick = 2.0 },
})
