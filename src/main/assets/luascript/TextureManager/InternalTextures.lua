-- Texture files from the assets; the dynamic slot COVER is the album cover the renderer uploads.
InternalTextures = {
    particle = "textures/particle.png",
    COVER = 2,
}
