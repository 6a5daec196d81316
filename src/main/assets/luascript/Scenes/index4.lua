-- Scene 4, metaballs: a full-screen shader on Scene1.
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene1",
    shaders = { { InternalShaders.quad, "shaders/metaball.fsh" } },
    levels = { beater = 0.01 },
})
