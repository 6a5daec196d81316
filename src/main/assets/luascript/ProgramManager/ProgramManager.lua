-- Scene programs and the active list. A program (Scenes/indexN.lua) names the Java scene it runs
-- on, its shader pairs, its textures and its levels. Swipes and the scene list move Current, a
-- position in the list of playable programs; the next frame starts the program there.
ProgramManager = {}
Programs = {}
Active = {}
Current = 1
Running = nil
Renderer = nil
InTransition = false

local pending = true
local tween = nil
local inspect = nil

function ProgramManager.load()
    local ok, module = pcall(require, "tween")
    if ok then tween = module end
    ok, module = pcall(require, "inspect")
    if ok then inspect = module end
    for id = 0, 10 do
        local found, program = pcall(require, "Scenes.index" .. id)
        if found and type(program) == "table" then
            program.id = id
            Programs[id] = program
            for _, texture in ipairs(program.textures or {}) do
                if type(texture) == "string" then TextureManager.add(texture) end
            end
        end
    end
end

-- Ids of the active list (all loaded programs when none is set) whose Java scene exists.
function ProgramManager.playable()
    local ids = {}
    if #Active == 0 then
        for id = 0, 10 do
            if Programs[id] and JavaScenes[Programs[id].scene] then table.insert(ids, id) end
        end
    else
        for _, id in ipairs(Active) do
            if Programs[id] and JavaScenes[Programs[id].scene] then table.insert(ids, id) end
        end
    end
    return ids
end

function ProgramManager.move(step)
    local count = #ProgramManager.playable()
    if count == 0 then return end
    Current = (Current - 1 + step) % count + 1
    pending = true
end

function ProgramManager.select(position)
    Current = position + 1
    pending = true
end

function ProgramManager.setActive(ids)
    Active = ids
    Current = 1
    pending = true
    if inspect then print("active scenes " .. inspect(Active)) end
end

function ProgramManager.texturesChanged()
    if Running then
        Running.scene:SetTextures(ProgramManager.textures(Running.program))
    end
end

function ProgramManager.textures(program)
    local ids = {}
    for i, texture in ipairs(program.textures or {}) do
        ids[i] = TextureManager.id(texture)
    end
    return ids
end

local function wanted()
    local ids = ProgramManager.playable()
    if #ids == 0 then return InternalScenes.text end
    if Current < 1 or Current > #ids then Current = 1 end
    return Programs[ids[Current]]
end

local function start(program)
    local scene = JavaScenes[program.scene]
    if Running and Running.scene ~= scene then Running.scene:Stop() end
    local handles = {}
    for i, pair in ipairs(program.shaders) do
        handles[i] = ShaderManager.program(Renderer, pair)
    end
    scene:SetCompiledShader(handles)
    scene:SetTextures(ProgramManager.textures(program))
    applyLevels(scene, program.levels or DefaultLevels, 0)
    if program.text then scene:setText(program.text) end
    if program.setup then program.setup(scene) end
    scene:ResetTweens()
    scene:Start()
    scene:StartTransition()
    InTransition = true
    Running = { program = program, scene = scene }
end

function ProgramManager.surfaceCreated(renderer)
    Renderer = renderer
    ShaderManager.reset()
    Running = nil
    pending = true
end

function ProgramManager.surfaceChanged(width, height)
    for _, scene in pairs(JavaScenes) do
        scene:UploadProjectionMatrix(Renderer.projectionMatrix)
        scene:UploadOrthogonalMatrix(Renderer.orthogonalMatrix)
        scene:newAspect(width / height)
        scene:gluPerspective(45, 0.1, 100)
        scene:UploadRenderToTexture(width, height, nil, width, height, nil)
        scene:Init()
    end
end

function ProgramManager.transitionEnded()
    InTransition = false
    if Running then applyLevels(Running.scene, Running.program.levels or DefaultLevels) end
end

function ProgramManager.drawFrame()
    if Renderer == nil then return end
    if pending then
        pending = false
        start(wanted())
    end
    local scene = Running.scene
    if InTransition and tween then
        -- The beat level eases in over the transition.
        local share = Renderer.sceneManager.transitionTimeMillis / (Renderer.transitionTime * 1000)
        applyLevels(scene, Running.program.levels or DefaultLevels, tween.inOutQuad(math.min(share, 1)))
    end
    scene:ClearScreen(0, 0, 0, 1)
    scene:Update()
    scene:Draw()
end
