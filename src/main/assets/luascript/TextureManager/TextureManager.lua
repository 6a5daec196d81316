-- Texture ids: files are loaded by the renderer in the order names() gives them and come back one
-- by one through SetTextures; dynamic textures come through SetTextureWithId(slot, id).
TextureManager = { files = {}, ids = {}, slots = {}, received = 0 }

function TextureManager.add(file)
    for _, known in ipairs(TextureManager.files) do
        if known == file then return end
    end
    table.insert(TextureManager.files, file)
end

function TextureManager.names()
    TextureManager.ids = {}
    TextureManager.slots = {}
    TextureManager.received = 0
    return TextureManager.files
end

-- A file name or a dynamic slot number to its texture id (0 when not loaded).
function TextureManager.id(ref)
    if type(ref) == "number" then
        return TextureManager.slots[ref] or 0
    end
    return TextureManager.ids[ref] or 0
end

function SetTextures(id)
    TextureManager.received = TextureManager.received + 1
    local file = TextureManager.files[TextureManager.received]
    if file then
        TextureManager.ids[file] = id
    end
end

function SetTextureWithId(slot, id)
    TextureManager.slots[slot] = id
    ProgramManager.texturesChanged()
end
