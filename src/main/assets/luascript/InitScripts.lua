-- First script of the visualizer's Lua state. RequireScripts is handed the host (the GL fragment
-- or the cast presentation service) and has it evaluate the manager scripts from the assets.
local managers = {
    "luascript/Utils/GLES20.lua",
    "luascript/JavaSceneCollector/JavaSceneCollector.lua",
    "luascript/ShaderManager/InternalShaders.lua",
    "luascript/ShaderManager/ShaderManager.lua",
    "luascript/TextureManager/InternalTextures.lua",
    "luascript/TextureManager/TextureManager.lua",
    "luascript/ProgramManager/InternalScenes.lua",
    "luascript/ProgramManager/ProgramManager.lua",
}

function RequireScripts(host)
    for _, script in ipairs(managers) do
        host:RequireScript(script)
    end
end
