-- Links each shader pair once per GL context through the renderer's shader manager. A pair is
-- { vertexFile, fragmentFile } with an optional feedback = "varying" for transform feedback.
ShaderManager = { cache = {} }

function ShaderManager.reset()
    ShaderManager.cache = {}
end

function ShaderManager.program(renderer, pair)
    local key = pair[1] .. "|" .. pair[2] .. "|" .. (pair.feedback or "")
    local id = ShaderManager.cache[key]
    if id == nil then
        if pair.feedback then
            id = renderer.shaderManager:createFeedbackProgram(pair[1], pair[2], pair.feedback)
        else
            id = renderer.shaderManager:createProgram(pair[1], pair[2])
        end
        ShaderManager.cache[key] = id
    end
    return id
end
