-- Scene 10, cloud light: Scene11's instanced quads moved by transform feedback (GLES 3).
local base = require("Scenes.baseIndex")
return base.program({
    scene = "Scene11",
    shaders = {
        { "shaders/cloud.vsh", "shaders/cloud.fsh" },
        { "shaders/feedback.vsh", "shaders/feedback.fsh", feedback = "v_offset" },
    },
    levels = { beater = 0.02 },
    setup = function(scene)
        scene:DisableDepth()
        scene:EnableBlend()
        scene:RestEnableBlendFunc()
    end,
})
