-- The program shown when no scene program can run.
InternalScenes = {
    text = {
        id = -1,
        scene = "TextScene",
        shaders = { { InternalShaders.quad, "shaders/text.fsh" } },
        text = "No scene",
    },
}
